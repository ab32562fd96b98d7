package app.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Every builder this manager creates is an AppRequestBuilder, which keeps the casts in m, n and
 * asDrawable valid.
 */
public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, v1.g_2 lifecycle, v1.n_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final RequestBuilder l(Class type) {
        return new AppRequestBuilder(this.a, this, type, this.b);
    }

    public final RequestBuilder asDrawable() {
        return (AppRequestBuilder) this.l(Drawable.class);
    }

    @Override
    public final RequestBuilder m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final RequestBuilder n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final void q(y1.e_2 options) {
        // Options that are already AppRequestOptions are passed through unchanged. Any other
        // options are copied into a new AppRequestOptions so the stored options keep the subclass.
        if (options instanceof AppRequestOptions) {
            super.q(options);
        } else {
            super.q(new AppRequestOptions().applyOptions(options));
        }

    }
}
