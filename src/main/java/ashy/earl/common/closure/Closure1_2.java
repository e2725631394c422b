/*
 * Holds a one-parameter method that declares two exception types, its target and, optionally, its
 * argument, so the call can be made later. The result is discarded.
 */
package ashy.earl.common.closure;

/**
 * A Method1_2 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure1_2<Target, Return, P1, E1 extends Throwable, E2 extends Throwable> extends BoundClosure {
    private final Method1_2<Target, Return, P1, E1, E2> mMethod;
    private final Target mTarget;
    /**
     * Created with the closure and never replaced; call hands this same holder to the method each
     * time.
     */
    private final Params1<P1> mParams = new Params1<>();

    private Closure1_2(Method1_2<Target, Return, P1, E1, E2> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, E1 extends Throwable, E2 extends Throwable>
    Closure1_2<Target, Return, P1, E1, E2>
    obtain(Method1_2<Target, Return, P1, E1, E2> method, Target target) {
        return new Closure1_2<>(method, target);
    }

    /**
     * Creates a new closure through the target-only obtain and then writes p1.
     */
    public static <Target, Return, P1, E1 extends Throwable, E2 extends Throwable>
    Closure1_2<Target, Return, P1, E1, E2>
    obtain(Method1_2<Target, Return, P1, E1, E2> method, Target target, P1 p1) {
        Closure1_2<Target, Return, P1, E1, E2> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    /**
     * E1 or E2 propagates; task wraps whichever is checked in a RuntimeException.
     */
    @Override
    void call() throws E1, E2 {
        mMethod.run(mTarget, mParams);
    }
}
