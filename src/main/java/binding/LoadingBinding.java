package binding;

import android.widget.FrameLayout;
import android.widget.ImageView;

/** Views of the loading overlay (dialog_loading): the root frame and the animated image. */
public final class LoadingBinding {
    public final FrameLayout root;
    public final ImageView image;
    public final int tag;

    /**
     * Keeps the given views as they are. It inflates, checks and copies nothing.
     */
    public LoadingBinding(FrameLayout root, ImageView image, int tag) {
        this.root = root;
        this.image = image;
        this.tag = tag;
    }
}
