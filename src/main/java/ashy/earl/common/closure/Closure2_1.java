/*
 * Holds a two-parameter method that declares one exception type, its target and the leading
 * arguments given, so the call can be deferred. The method's return value is dropped.
 */
package ashy.earl.common.closure;

/**
 * A Method2_1 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure2_1<Target, Return, P1, P2, E1 extends Throwable> extends BoundClosure {
    private final Method2_1<Target, Return, P1, P2, E1> mMethod;
    private final Target mTarget;
    /**
     * Private to this closure; call passes this same holder every time.
     */
    private final Params2<P1, P2> mParams = new Params2<>();

    private Closure2_1(Method2_1<Target, Return, P1, P2, E1> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    obtain(Method2_1<Target, Return, P1, P2, E1> method, Target target) {
        return new Closure2_1<>(method, target);
    }

    /**
     * Starts a new closure with the target-only obtain, then stores p1 and leaves p2 unwritten.
     */
    public static <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    obtain(Method2_1<Target, Return, P1, P2, E1> method, Target target, P1 p1) {
        Closure2_1<Target, Return, P1, P2, E1> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    /**
     * Chains through the one-argument obtain: for arguments a and b, p1 is set to a first and then
     * p2 to b, on one new instance.
     */
    public static <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    obtain(Method2_1<Target, Return, P1, P2, E1> method, Target target, P1 p1, P2 p2) {
        Closure2_1<Target, Return, P1, P2, E1> c = obtain(method, target, p1);
        c.mParams.p2 = p2;
        return c;
    }

    /**
     * E1 propagates; BoundClosure.task wraps it in a RuntimeException unless it is unchecked.
     */
    @Override
    void call() throws E1 {
        mMethod.run(mTarget, mParams);
    }
}
