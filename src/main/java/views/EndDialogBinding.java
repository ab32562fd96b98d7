/*
 * Inflates the exit dialog's layout and looks up its pager, indicator and button views once, so
 * that callers read them as fields.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import kr.co.dreameut.monthfood.R;

/** Views of the exit dialog (dialog_end). */
public final class EndDialogBinding {
    public final CardView root;
    public final ViewPager2 bannerPager;
    public final ViewPager2 listPager;
    public final LinearLayout indicatorLayout;
    public final TextView primaryButton;
    public final TextView secondaryButton;

    private EndDialogBinding(View view) {
        // Throws ClassCastException if the layout's root is not a CardView; an id the layout lacks
        // leaves its field null.
        this.root = (CardView) view;
        this.bannerPager = view.findViewById(R.id.bannerPager);
        this.listPager = view.findViewById(R.id.listPager);
        this.indicatorLayout = view.findViewById(R.id.indicatorLayout);
        this.primaryButton = view.findViewById(R.id.primaryButton);
        this.secondaryButton = view.findViewById(R.id.secondaryButton);
    }

    public static EndDialogBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // attaches the root.
        return new EndDialogBinding(inflater.inflate(R.layout.dialog_end, container, false));
    }
}
