/*
 * Subclass of Glide's RequestOptions whose overrides keep the AppRequestOptions type through
 * chained calls by delegating to RequestOptions and casting the result.
 * AppRequestManager.setRequestOptions uses applyOptions to copy plain options into a new instance
 * of this class. downsample is the one override that goes through this class's own set instead of
 * its superclass counterpart.
 */
package app.webview;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {
    /**
     * Performs the same merge as apply but takes RequestOptions and returns the narrower type, so
     * AppRequestManager can use the result without a further cast; options set on the argument
     * overwrite the same options already held here.
     */
    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final RequestOptions apply(BaseRequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * Locks the options but lets later option calls return a modified copy instead of failing, so
     * shared defaults stay unchanged.
     */
    @Override
    public final RequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    /**
     * The copy has the same runtime class as this object, which is why the cast back to
     * AppRequestOptions holds.
     */
    @Override
    public final RequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public final RequestOptions decode(Class type) {
        return (AppRequestOptions) super.decode(type);
    }

    @Override
    public final RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final RequestOptions downsample(DownsampleStrategy strategy) {
        // Stores the argument through set under the fixed option DownsampleStrategy.OPTION.
        return (AppRequestOptions) set(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final RequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    @Override
    public final RequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final RequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final RequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final RequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public final RequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public final RequestOptions set(Option option, Object value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public final RequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public final RequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public final RequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }
}
