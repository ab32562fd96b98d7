/*
 * Dialog that shows a banner pager, a list pager and a row of indicator dots, built from the
 * banner data and list passed to its constructor. onCreateView inflates the binding and shows the
 * banner pager only when the data's view flag is "Y". When the data holds more than one end
 * banner, it also starts a Timer task that repeats every 2 seconds. Page callbacks, pager adapters
 * and click listeners are helper objects, each given this fragment and an integer code.
 * onDestroyView cancels the timer so the scroll task does not outlive the views.
 */
package app.webview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import kr.co.dreameut.monthfood.R;
import kr.co.dreameut.monthfood.model.EndBanner;
import kr.co.dreameut.monthfood.model.EndBannerData;
import kr.co.dreameut.monthfood.model.EndBannerInfo;
import views.EndDialogBinding;

public final class EndBannerDialogFragment extends DialogFragment {
    /**
     * Runs the scroll task on its own background thread; it is created once with the fragment and
     * cancelled when the view is destroyed.
     */
    public final Timer timer;
    public EndDialogBinding binding;
    public final BaseActivity activity;
    public final ArrayList bannerList;
    public final EndBannerData banner;
    public int currentPage;

    public EndBannerDialogFragment(BaseActivity activity, ArrayList bannerList, EndBannerData banner) {
        this.activity = activity;
        this.bannerList = bannerList;
        this.banner = banner;
        timer = new Timer();
        currentPage = 1;
    }

    public final EndDialogBinding getBinding() {
        return this.binding;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            this.binding = EndDialogBinding.inflate(inflater, container);
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Fully transparent, so only the card's own shape is drawn.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

            EndBanner data = banner.getData();
            // Objects.equals covers a missing data object or a missing flag: both give null, which
            // never equals "Y", so the banner pager is hidden in those cases.
            if (Objects.equals(data != null ? data.getViewYn() : null, "Y")) {
                this.getBinding().bannerPager.setVisibility(View.VISIBLE);
                this.getBinding().bannerPager.setAdapter(new BannerPagerAdapter(this, 1));
            } else {
                this.getBinding().bannerPager.setVisibility(View.GONE);
            }

            Log.i("zest", "[EndDialogV2] mBanner = " + banner);
            Log.i("zest", "[EndDialogV2] mList = " + bannerList);

            Integer listSize;

            if (banner.getData() != null) {
                ArrayList<EndBannerInfo> endBanners = banner.getData().getEndBanner();

                if (endBanners != null) {
                    listSize = endBanners.size();
                } else {
                    listSize = null;
                }
            } else {
                listSize = null;
            }

            // The scroll task is scheduled only when there is a second banner to move to: it first
            // runs after 2000 ms and then every 2000 ms. A null list, or one with 0 or 1 entries,
            // schedules nothing.
            if (listSize != null && listSize > 1) {
                timer.schedule(new BannerScrollTask(this), 2000L, 2000L);
            }
            this.getBinding().listPager.setAdapter(new BannerPagerAdapter(this, 0));

            ViewPager2 listPager = this.getBinding().listPager;

            // Set after the adapter so the pager has items to move to. With 3 list items this
            // opens at position 15, and with an empty list at 0; false skips the scroll animation.
            listPager.setCurrentItem(bannerList.size() * 5, false);

            // register the page change callback on the pager's callback list
            this.getBinding().bannerPager.registerOnPageChangeCallback(new BannerPageCallback(this, 0));

            // one indicator dot per list item, the first one active
            int size = bannerList.size();
            // Adds one dot per list item, so an empty list adds none. setMargins takes raw pixels,
            // so the 14-pixel gaps are not scaled by screen density.
            for (int i = 0; i < size; i++) {
                ImageView dot = new ImageView(activity);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(14, 0, 14, 0);
                dot.setLayoutParams(params);
                if (i == 0) {
                    dot.setImageResource(R.drawable.active);
                } else {
                    dot.setImageResource(R.drawable.deact);
                }

                this.getBinding().indicatorLayout.addView(dot);
            }

            this.getBinding().listPager.registerOnPageChangeCallback(new BannerPageCallback(this, 1));
            this.getBinding().primaryButton.setOnClickListener(new DialogClickListener(this, 0));
            this.getBinding().secondaryButton.setOnClickListener(new DialogClickListener(this, 1));
        } catch (Exception e) {
            // Any failure while building the views is only reported as a short toast, and the
            // method still goes on to return the binding root.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }

        return this.getBinding().root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating scroll task once the views it would update are gone.
        if (timer != null) {
            timer.cancel();
        }

    }
}
