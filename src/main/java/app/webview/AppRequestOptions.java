package app.webview;

/**
 * Each override narrows the return type to AppRequestOptions so chained calls keep the subclass.
 * Every cast requires the superclass call to return an AppRequestOptions, otherwise it throws
 * ClassCastException.
 */
public final class AppRequestOptions extends y1.e_2 {
    public final AppRequestOptions applyOptions(y1.e_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final y1.a_2 a(y1.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final y1.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final y1.a_2 c_4() {
        return (AppRequestOptions) super.c_4();
    }

    @Override
    public final Object clone() {
        // clone goes through c_4, so both give the same result.
        return (AppRequestOptions) super.c_4();
    }

    @Override
    public final y1.a_2 d(Class type) {
        return (AppRequestOptions) super.d(type);
    }

    @Override
    public final y1.a_2 e(k1.o_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public final y1.a_2 f(r1.m_2 strategy) {
        // Stores the argument through p under the fixed option r1.n_2.f.
        return (AppRequestOptions) p(r1.n_2.f, strategy);
    }

    @Override
    public final y1.a_2 h() {
        // Sets t and returns this without calling the superclass method.
        t = true;
        return this;
    }

    @Override
    public final y1.a_2 i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public final y1.a_2 j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public final y1.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public final y1.a_2 m(int width, int height) {
        return (AppRequestOptions) super.m(width, height);
    }

    @Override
    public final y1.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public final y1.a_2 p(i1.n_2 option, r1.m_2 value) {
        return (AppRequestOptions) super.p(option, value);
    }

    @Override
    public final y1.a_2 q(i1.j_2 key) {
        return (AppRequestOptions) super.q(key);
    }

    @Override
    public final y1.a_2 r() {
        return (AppRequestOptions) super.r();
    }

    @Override
    public final y1.a_2 u() {
        return (AppRequestOptions) super.u();
    }
}
