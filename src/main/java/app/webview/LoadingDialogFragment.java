package app.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import binding.LoadingBinding;
import kr.co.dreameut.monthfood.R;

/**
 * Loading overlay that cannot be cancelled. It has a transparent background, leaves the screen
 * behind undimmed, and plays an animated drawable loaded through Glide.
 */
public final class LoadingDialogFragment extends DialogFragment {
    public LoadingBinding binding;
    public static LoadingDialogFragment instance;
    public static final v1.k_2 companion = new v1.k_2(21, 0);

    @Override
    public final void B() {
        super.B();
        Dialog dialog = this.s0;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // A dim amount of 0 leaves the content behind the overlay at full brightness.
                    attributes.dimAmount = 0.0F;
                }
                window.setAttributes(attributes);
            }
        }

    }

    @Override
    public final void O(FragmentManager manager, String tag) {
        // If committing throws IllegalStateException, the dialog is silently not shown.
        try {
            BackStackRecord transaction = new BackStackRecord(manager);
            if (this.s != null && k) {
                transaction.i(this);
            }

            // Added under the tag "loadingDialog".
            transaction.e(0, this, "loadingDialog", 1);
            transaction.d(true);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public final View u(LayoutInflater inflater, ViewGroup container) {
        Dialog dialog = this.s0;
        Window window = dialog.getWindow();
        boolean visible = false;
        window.setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        ImageView loadingImage = (ImageView) com.bumptech.glide.e_2.l(view, R.id.ivLoading);
        // Fails fast, naming the missing view, if the layout has no ivLoading.
        if (loadingImage == null) {
            String resourceName = view.getResources().getResourceName(R.id.ivLoading);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new LoadingBinding((FrameLayout) view, loadingImage, 0);
        this.n0 = false;
        Dialog currentDialog = this.s0;
        if (currentDialog != null) {
            // Not cancelable, so back presses and outside touches do not dismiss the overlay.
            currentDialog.setCancelable(false);
        }

        // pick a request manager for this fragment, or the application one off the main thread
        v1.m_2 retriever = Glide.c(k());
        if (k() == null) {
            throw new NullPointerException("You cannot start a load on a fragment before it is attached or after it is destroyed");
        }
        char[] chars = c2.n_2.a;
        RequestManager requestManager;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            requestManager = retriever.b(k().getApplicationContext());
        } else {
            if (i() != null) {
                i();
                retriever.f.d();
            }
            FragmentManager fragmentManager = j();
            Context context = k();
            if (s != null && k && !y) {
                View root = E;
                // Visibility 0 is View.VISIBLE. The flag is true only when this view has a window
                // token and is visible.
                if (root != null && root.getWindowToken() != null && E.getVisibility() == 0) {
                    visible = true;
                }
            }
            requestManager = retriever.f(context, fragmentManager, this, visible);
        }

        // Loads the loading_monfood drawable into the binding's image view.
        RequestBuilder builder = requestManager.n().C(R.drawable.loading_monfood);
        builder.z(this.binding.image);
        return this.binding.root;
    }
}
