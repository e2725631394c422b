/*
 * Holds a two-parameter method that declares up to three exception types, its target and zero to
 * two leading arguments, so the call can run later. Its result is dropped.
 */
package ashy.earl.common.closure;

/**
 * A Method2_3 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure2_3<Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends BoundClosure {
    private final Method2_3<Target, Return, P1, P2, E1, E2, E3> mMethod;
    private final Target mTarget;
    /**
     * Owned by this closure; the method receives this holder, not the separate values.
     */
    private final Params2<P1, P2> mParams = new Params2<>();

    private Closure2_3(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    obtain(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target) {
        return new Closure2_3<>(method, target);
    }

    /**
     * Builds a fresh closure through the target-only obtain and writes p1; p2 stays unwritten by
     * this class.
     */
    public static <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    obtain(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target, P1 p1) {
        Closure2_3<Target, Return, P1, P2, E1, E2, E3> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    /**
     * Chains obtain(m, t, a) and then sets p2, so obtain(m, t, a, b) yields a single new closure
     * with p1 = a and p2 = b.
     */
    public static <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    obtain(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        Closure2_3<Target, Return, P1, P2, E1, E2, E3> c = obtain(method, target, p1);
        c.mParams.p2 = p2;
        return c;
    }

    /**
     * Any of E1, E2 or E3 escapes; BoundClosure.task wraps a checked one in a RuntimeException.
     */
    @Override
    void call() throws E1, E2, E3 {
        mMethod.run(mTarget, mParams);
    }
}
