/*
 * Extends Glide's RequestBuilder so that chained option calls keep the app's builder type. Each
 * override calls the superclass and casts the result back to AppRequestBuilder. The exception is
 * downsample, which goes through this class's own set override. AppRequestManager.as is where
 * these builders are created, and a ClassCastException would surface in the failing method if a
 * superclass call ever returned another type.
 */
package app.webview;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Builder whose overrides keep the AppRequestBuilder type through chained calls. The casts hold
 * because AppRequestManager.as creates every builder as an AppRequestBuilder.
 */
public final class AppRequestBuilder extends RequestBuilder {
    /**
     * Passes every argument unchanged to RequestBuilder; type is the resource class chosen in
     * AppRequestManager.as, such as Drawable for asDrawable.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class type, Context context) {
        super(glide, requestManager, type, context);
    }

    @Override
    public final RequestBuilder load(Object source) {
        return (AppRequestBuilder) super.load(source);
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @Override
    public final RequestBuilder apply(BaseRequestOptions options) {
        return (AppRequestBuilder) super.apply(options);
    }

    /**
     * The copy is a separate builder, so options set on it leave this one unchanged; the cast
     * holds because cloning keeps the runtime class.
     */
    @Override
    public final RequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public final BaseRequestOptions decode(Class type) {
        return (AppRequestBuilder) super.decode(type);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    /**
     * Returns whatever set returns, so the result has already been cast by the set override in
     * this class.
     */
    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy strategy) {
        // Stores the argument through set under the fixed option DownsampleStrategy.OPTION.
        return (AppRequestBuilder) set(DownsampleStrategy.OPTION, strategy);
    }

    /**
     * Glide treats locked options as unmodifiable, so call this only after the last option has
     * been set.
     */
    @Override
    public final BaseRequestOptions lock() {
        return (AppRequestBuilder) super.lock();
    }

    @Override
    public final BaseRequestOptions optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final BaseRequestOptions optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final BaseRequestOptions optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions centerCrop() {
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    public final BaseRequestOptions set(Option option, Object value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    public final BaseRequestOptions signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    public final BaseRequestOptions circleCrop() {
        return (AppRequestBuilder) super.circleCrop();
    }

    @Override
    public final RequestBuilder getDownloadOnlyRequest() {
        return (AppRequestBuilder) super.getDownloadOnlyRequest();
    }

    @Override
    public final BaseRequestOptions fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }
}
