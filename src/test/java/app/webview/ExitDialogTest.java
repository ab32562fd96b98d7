/*
 * Opens the exit dialog the way the page and the user do: setEndBanner, then a back press on a
 * WebView with no history. It checks the banner pager's visibility, the indicator dot that follows
 * the list pager, and the banner pager's own scroll. It also checks that a banner click loads its
 * link, what both buttons do, and the case of data without banners.
 */
package app.webview;

import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.dreameut.monthfood.MainActivity;
import kr.co.dreameut.monthfood.R;
import kr.co.dreameut.monthfood.model.EndBannerData;
import kr.co.dreameut.monthfood.model.EndBannerInfo;
import views.EndDialogBinding;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /**
     * Builds a JSON array of banners, with a comma before every item but the first; banners("a",
     * "b") gives two objects whose images end in a.png and b.png and whose links end in /a and /b.
     */
    private static String banners(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            json.append(json.length() > 1 ? "," : "").append("{\"image\": \"https://m.monthfood.example/").append(name)
                    .append(".png\", \"link\": \"https://m.monthfood.example/").append(name).append("\"}");
        }
        return json.append("]").toString();
    }

    /**
     * A fresh activity's WebView has no history, so the back press shows the dialog; the wait ends
     * once the dialog is resumed, and only then is its binding read.
     */
    private static EndBannerDialogFragment showExitDialog(MainActivity activity, String json) {
        activity.setEndBanner(json);
        activity.onBackPressed();
        waitUntil("the exit dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("endBannerDialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("endBannerDialog").isResumed());
        return (EndBannerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("endBannerDialog");
    }

    /**
     * Index of the dot drawn from R.drawable.active, or -1 when no dot is.
     */
    private static int activeDot(EndDialogBinding binding) {
        for (int i = 0; i < binding.indicatorLayout.getChildCount(); i++) {
            ImageView dot = (ImageView) binding.indicatorLayout.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.active) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void exitDialogShowsThePagesDataAndItsButtonsWork() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EndBannerDialogFragment dialog = showExitDialog(activity,
                "{\"list\": " + banners("a", "b", "c") + ", \"data\": {\"viewYn\": \"Y\", \"endBanner\": " + banners("x", "y") + "}}");
        EndDialogBinding binding = dialog.getBinding();
        assertEquals(View.VISIBLE, binding.bannerPager.getVisibility());
        assertEquals(2, binding.bannerPager.getAdapter().getItemCount());
        // 15 % 3 = 0, so the list pager starts on item a with dot 0 active; moving to 17 gives 17
        // % 3 = 2.
        assertEquals(15, binding.listPager.getCurrentItem());
        assertEquals(3, binding.indicatorLayout.getChildCount());
        assertEquals(0, activeDot(binding));
        binding.listPager.setCurrentItem(17, false);
        assertEquals(2, activeDot(binding));
        // No call here moves the banner pager; the scroll to item 1 comes from the dialog itself.
        waitUntil("the banner pager to scroll", () -> binding.bannerPager.getCurrentItem() == 1);

        // The ViewPager2's first child is its RecyclerView; a click on its first attached page
        // must load y, the second endBanner banner, and close the dialog.
        RecyclerView banners = (RecyclerView) binding.bannerPager.getChildAt(0);
        banners.getChildAt(0).performClick();
        waitUntil("the dialog to close", () -> !dialog.isAdded());
        assertEquals("https://m.monthfood.example/y", shadowOf(activity.binding.getWebView()).getLastLoadedUrl());

        EndBannerDialogFragment plain = showExitDialog(activity, "{\"list\": " + banners("a") + ", \"data\": {\"viewYn\": \"N\"}}");
        assertEquals(View.GONE, plain.getBinding().bannerPager.getVisibility());
        plain.getBinding().secondaryButton.performClick();
        waitUntil("the secondary button to close it", () -> !plain.isAdded());
        assertTrue(!activity.isFinishing());

        // Built directly with EndBannerData(null), the dialog still opens and shows one dot per
        // list item.
        EndBannerDialogFragment noData = new EndBannerDialogFragment(activity, new ArrayList<>(List.of(new EndBannerInfo("a.png", "a"), new EndBannerInfo("b.png", "b"))), new EndBannerData(null));
        noData.show(activity.getSupportFragmentManager(), "noData");
        waitUntil("the dialog without banner data", noData::isResumed);
        assertEquals(2, noData.getBinding().indicatorLayout.getChildCount());
        noData.getBinding().secondaryButton.performClick();
        waitUntil("its secondary button to close it", () -> !noData.isAdded());

        // Even with an empty list and no data, the primary button finishes the activity.
        showExitDialog(activity, "{\"list\": []}").getBinding().primaryButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
