/*
 * Holds a three-parameter method that declares no exception type, its target and up to three
 * leading arguments for a deferred call. Each longer obtain builds on the next shorter one.
 */
package ashy.earl.common.closure;

/**
 * A Method3_0 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure3_0<Target, Return, P1, P2, P3> extends BoundClosure {
    private final Method3_0<Target, Return, P1, P2, P3> mMethod;
    private final Target mTarget;
    /**
     * Private to this closure and passed whole to the method each time call runs.
     */
    private final Params3<P1, P2, P3> mParams = new Params3<>();

    private Closure3_0(Method3_0<Target, Return, P1, P2, P3> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    obtain(Method3_0<Target, Return, P1, P2, P3> method, Target target) {
        return new Closure3_0<>(method, target);
    }

    /**
     * Starts a new closure via the target-only obtain and writes only p1.
     */
    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    obtain(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1) {
        Closure3_0<Target, Return, P1, P2, P3> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    obtain(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1, P2 p2) {
        Closure3_0<Target, Return, P1, P2, P3> c = obtain(method, target, p1);
        c.mParams.p2 = p2;
        return c;
    }

    /**
     * Goes through the two- and one-argument forms, so for obtain(m, t, a, b, c) one new closure
     * is set to p1 = a, then p2 = b, then p3 = c.
     */
    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    obtain(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1, P2 p2, P3 p3) {
        Closure3_0<Target, Return, P1, P2, P3> c = obtain(method, target, p1, p2);
        c.mParams.p3 = p3;
        return c;
    }

    /**
     * Only unchecked exceptions can leave here, and task passes them through unchanged.
     */
    @Override
    void call() {
        mMethod.run(mTarget, mParams);
    }
}
