/*
 * Glide request manager whose as method returns a new AppRequestBuilder on every call, so the
 * typed entry points can cast their results safely. setRequestOptions makes sure the stored
 * default options are an AppRequestOptions, copying plain options into one when needed.
 */
package app.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every builder this manager creates is an AppRequestBuilder, which keeps the casts in asBitmap, asGif and
 * asDrawable valid.
 */
public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed request starts here; the builder is made from the manager's own glide and
     * context fields, with this manager as its owner.
     */
    @Override
    public final RequestBuilder as(Class type) {
        return new AppRequestBuilder(this.glide, this, type, this.context);
    }

    public final RequestBuilder asDrawable() {
        return (AppRequestBuilder) this.as(Drawable.class);
    }

    @Override
    public final RequestBuilder asBitmap() {
        // Glide's asBitmap builds its request through as, which is overridden above, so the cast
        // holds; asGif works the same way.
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public final RequestBuilder asGif() {
        return (AppRequestBuilder) super.asGif();
    }

    @Override
    public final void setRequestOptions(RequestOptions options) {
        // Options that already have the app type are stored as they are; any other RequestOptions
        // is merged into a fresh AppRequestOptions, so the stored defaults end up as the app type
        // either way.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(options));
        }

    }
}
