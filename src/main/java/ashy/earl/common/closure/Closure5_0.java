/*
 * Binds a Method5_0 to a target and up to five leading argument values, for a later call that
 * takes no arguments. The obtain overloads form a chain: the one given k values delegates to the
 * one given k-1 values, then stores value k. That ordering leaves the unbound slots, always the
 * trailing ones, null. call passes the target and the bound Params5 to run and declares no checked
 * exceptions, because a Method5_0 declares none.
 */
package ashy.earl.common.closure;

/**
 * A Method5_0 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure5_0<Target, Return, P1, P2, P3, P4, P5> extends BoundClosure {
    private final Method5_0<Target, Return, P1, P2, P3, P4, P5> mMethod;
    private final Target mTarget;
    /**
     * A Params5 is created per closure and handed to run unchanged on every call, so a write by
     * run to a slot carries over to the next call.
     */
    private final Params5<P1, P2, P3, P4, P5> mParams = new Params5<>();

    /**
     * The constructor is private, so closures are built only through obtain.
     */
    private Closure5_0(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target) {
        // This is the base of the chain, and all five slots are still null.
        return new Closure5_0<>(method, target);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1) {
        Closure5_0<Target, Return, P1, P2, P3, P4, P5> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2) {
        Closure5_0<Target, Return, P1, P2, P3, P4, P5> c = obtain(method, target, p1);
        c.mParams.p2 = p2;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2, P3 p3) {
        Closure5_0<Target, Return, P1, P2, P3, P4, P5> c = obtain(method, target, p1, p2);
        c.mParams.p3 = p3;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        // For example, obtain(m, t, a, b, c, d) sets p1 through p3 via the shorter forms, then p4
        // = d here, and p5 stays null.
        Closure5_0<Target, Return, P1, P2, P3, P4, P5> c = obtain(method, target, p1, p2, p3);
        c.mParams.p4 = p4;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    obtain(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        Closure5_0<Target, Return, P1, P2, P3, P4, P5> c = obtain(method, target, p1, p2, p3, p4);
        c.mParams.p5 = p5;
        return c;
    }

    @Override
    void call() {
        // Whatever run returns is discarded.
        mMethod.run(mTarget, mParams);
    }
}
