package app.webview;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import kr.co.dreameut.monthfood.R;
import kr.co.dreameut.monthfood.model.EndBanner;
import kr.co.dreameut.monthfood.model.EndBannerData;
import kr.co.dreameut.monthfood.model.EndBannerInfo;
import views.EndDialogBinding;

/**
 * Dialog with two pagers: a banner pager that auto-scrolls when there are two or more banners, and
 * a list pager with one indicator dot per item in bannerList.
 */
public final class EndBannerDialogFragment extends DialogFragment {
    public final Timer timer;
    public EndDialogBinding binding;
    public final BaseActivity activity;
    public final ArrayList bannerList;
    public final EndBannerData banner;
    public int currentPage;

    public EndBannerDialogFragment(BaseActivity baseActivity, ArrayList arrayList, EndBannerData endBannerData) {
        this.activity = baseActivity;
        this.bannerList = arrayList;
        this.banner = endBannerData;
        timer = new Timer();
        // Page counter starts at 1, not 0.
        currentPage = 1;
        new Handler();
    }

    public final EndDialogBinding getBinding() {
        return this.binding;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity activity = this.activity;
        ArrayList list = this.bannerList;
        EndBannerData bannerData = this.banner;

        // Any exception after inflation is shown in a toast instead of propagating, and the root
        // is still returned below.
        try {
            this.binding = EndDialogBinding.inflate(inflater, container);
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Color 0 is fully transparent, so only the card's own shape is drawn.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
            }

            EndBanner data = bannerData.getData();
            // The banner pager is shown only when viewYn is exactly "Y"; missing data or any other
            // value hides it.
            if (Objects.equals(data != null ? data.getViewYn() : null, "Y")) {
                ((ViewPager2) this.getBinding().bannerPager).setVisibility(View.VISIBLE);
                ((ViewPager2) this.getBinding().bannerPager).setAdapter(new BannerPagerAdapter(this, 1));
            } else {
                ((ViewPager2) this.getBinding().bannerPager).setVisibility(View.GONE);
            }

            Log.i("zest", "[EndDialogV2] mBanner = " + bannerData);
            Log.i("zest", "[EndDialogV2] mList = " + list);

            Integer listSize;

            if (bannerData.getData() != null) {
                ArrayList<EndBannerInfo> arrayList = bannerData.getData().getEndBanner();

                if (arrayList != null) {
                    listSize = arrayList.size();
                } else {
                    listSize = null;
                }
            } else {
                listSize = null;
            }

            // Auto-scroll runs only with more than one banner: first step after 2000 ms, then
            // every 2000 ms.
            if (listSize != null && listSize > 1) {
                timer.schedule(new BannerScrollTask(this), 2000L, 2000L);
            }
            ((ViewPager2) this.getBinding().listPager).setAdapter(new BannerPagerAdapter(this, 0));

            ViewPager2 listPager = (ViewPager2) this.getBinding().listPager;

            // The position passed is five times the list size, e.g. 3 items give 15 and an empty
            // list gives 0.
            listPager.setCurrentItem(list.size() * 5, false);

            // register the page change callback on the pager's callback list
            ((ViewPager2) this.getBinding().bannerPager).registerOnPageChangeCallback(new BannerPageCallback(this, 0));

            // one indicator dot per list item, the first one active
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ImageView dot = new ImageView(activity);
                // -2 is WRAP_CONTENT for both width and height.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                // Margins are in pixels: 14 on each side, so adjacent dots sit 28 apart.
                params.setMargins(14, 0, 14, 0);
                dot.setLayoutParams(params);
                if (i == 0) {
                    dot.setImageResource(R.drawable.active);
                } else {
                    dot.setImageResource(R.drawable.deact);
                }

                ((LinearLayout) this.getBinding().indicatorLayout).addView(dot);
            }

            ((ViewPager2) this.getBinding().listPager).registerOnPageChangeCallback(new BannerPageCallback(this, 1));
            ((TextView) this.getBinding().primaryButton).setOnClickListener(new DialogClickListener(this, 0));
            ((TextView) this.getBinding().secondaryButton).setOnClickListener(new DialogClickListener(this, 1));
        } catch (Exception e) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, e.toString(), 0).show();
        }

        return (CardView) this.getBinding().root;
    }

    @Override
    public final void onDestroyView() {
        // The timer is cancelled on teardown so the scroll task stops. A cancelled Timer cannot
        // schedule again, so this instance cannot restart scrolling.
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }

    }
}
