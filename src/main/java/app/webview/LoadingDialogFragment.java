/*
 * Loading overlay that plays an animated GIF through Glide, shared as a single instance created by
 * the nested Companion. show adds the fragment under a fixed tag using commitAllowingStateLoss,
 * first removing it in the same transaction when it is already added, and ignores
 * IllegalStateException. onCreateView gives the dialog a transparent background and makes it
 * non-cancelable, and onResume clears the dim behind the window.
 */
package app.webview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import binding.LoadingBinding;
import kr.co.dreameut.monthfood.R;

public final class LoadingDialogFragment extends DialogFragment {
    public LoadingBinding binding;
    public static LoadingDialogFragment instance;
    public static final Companion companion = new Companion();

    @Override
    public final void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // A dim amount of 0 leaves the screen behind the overlay undarkened;
                    // setAttributes must be called for the changed value to take effect.
                    attributes.dimAmount = 0.0F;
                }
                window.setAttributes(attributes);
            }
        }

    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (isAdded()) {
                transaction.remove(this);
            }

            transaction.add(this, "loadingDialog");
            // Allowing state loss lets the commit go through even after the activity has saved its
            // state; in that case the overlay may not be restored later.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the dialog already existing, which DialogFragment arranges before onCreateView
        // when the fragment is shown as a dialog.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        ImageView loadingImage = view.findViewById(R.id.ivLoading);
        // A layout without ivLoading fails at once with the resource name in the message, rather
        // than failing later when the image is loaded.
        if (loadingImage == null) {
            String resourceName = view.getResources().getResourceName(R.id.ivLoading);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new LoadingBinding((FrameLayout) view, loadingImage, 0);
        // Set on both the fragment and its dialog so that neither back presses nor outside touches
        // dismiss the overlay.
        setCancelable(false);
        Dialog currentDialog = getDialog();
        if (currentDialog != null) {
            currentDialog.setCancelable(false);
        }

        // pick a request manager for this fragment, or the application one off the main thread
        RequestManager requestManager = Glide.with(this);

        // asGif decodes the drawable as an animated GIF so the animation plays; because the
        // manager comes from this fragment, the load stops with the fragment's lifecycle.
        RequestBuilder builder = requestManager.asGif().load(R.drawable.loading_monfood);
        builder.into(this.binding.image);
        return this.binding.root;
    }

    /** Holds the one loading overlay that the app shows and dismisses. */
    public static final class Companion {
        /**
         * Creates the instance lazily on the first call and returns the same object afterwards;
         * there is no locking, so calls are expected from one thread.
         */
        public final LoadingDialogFragment getInstance() {
            if (instance == null) {
                instance = new LoadingDialogFragment();
            }
            return instance;
        }
    }
}
