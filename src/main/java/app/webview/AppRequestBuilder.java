package app.webview;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Builder whose overrides keep the AppRequestBuilder type through chained calls. The casts hold
 * because AppRequestManager.l creates every builder as an AppRequestBuilder.
 */
public final class AppRequestBuilder extends RequestBuilder {
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class type, Context context) {
        super(glide, requestManager, type, context);
    }

    @Override
    public final RequestBuilder B(h1.a_2 source) {
        // Goes through D rather than the superclass B.
        return (AppRequestBuilder) D(source);
    }

    @Override
    public final RequestBuilder C(Integer resourceId) {
        return (AppRequestBuilder) super.C(resourceId);
    }

    @Override
    public final y1.a_2 a(y1.a_2 options) {
        // Forwards to w_4 so both entry points return the same builder type.
        return this.w_4(options);
    }

    @Override
    public final RequestBuilder w_4(y1.a_2 options) {
        return (AppRequestBuilder) super.w_4(options);
    }

    @Override
    public final y1.a_2 c_4() {
        // c_4 and clone both delegate to y_4, so they behave identically.
        return this.y_4();
    }

    @Override
    public final Object clone() {
        return this.y_4();
    }

    @Override
    public final RequestBuilder y_4() {
        return (AppRequestBuilder) super.y_4();
    }

    @Override
    public final y1.a_2 d(Class type) {
        return (AppRequestBuilder) super.d(type);
    }

    @Override
    public final y1.a_2 e(k1.o_2 strategy) {
        return (AppRequestBuilder) super.e(strategy);
    }

    @Override
    public final y1.a_2 f(r1.m_2 strategy) {
        // Stores the argument through p under the fixed option r1.n_2.f.
        return (AppRequestBuilder) p(r1.n_2.f, strategy);
    }

    @Override
    public final y1.a_2 h() {
        // Sets t and returns this without calling the superclass method.
        t = true;
        return this;
    }

    @Override
    public final y1.a_2 i() {
        return (AppRequestBuilder) super.i();
    }

    @Override
    public final y1.a_2 j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    public final y1.a_2 k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public final y1.a_2 m(int width, int height) {
        return (AppRequestBuilder) super.m(width, height);
    }

    @Override
    public final y1.a_2 n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final y1.a_2 p(i1.n_2 option, r1.m_2 value) {
        return (AppRequestBuilder) super.p(option, value);
    }

    @Override
    public final y1.a_2 q(i1.j_2 key) {
        return (AppRequestBuilder) super.q(key);
    }

    @Override
    public final y1.a_2 r() {
        return (AppRequestBuilder) super.r();
    }

    @Override
    public final RequestBuilder v() {
        return (AppRequestBuilder) super.v();
    }

    @Override
    public final y1.a_2 u() {
        return (AppRequestBuilder) super.u();
    }
}
