/*
 * Holds a no-parameter method that declares two exception types, with the object it runs on, for a
 * later call. Only the method and the target are stored.
 */
package ashy.earl.common.closure;

/**
 * A Method0_2 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure0_2<Target, Return, E1 extends Throwable, E2 extends Throwable> extends BoundClosure {
    private final Method0_2<Target, Return, E1, E2> mMethod;
    private final Target mTarget;

    private Closure0_2(Method0_2<Target, Return, E1, E2> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    /**
     * Each call builds a new closure, so two closures never share a target slot.
     */
    public static <Target, Return, E1 extends Throwable, E2 extends Throwable>
    Closure0_2<Target, Return, E1, E2>
    obtain(Method0_2<Target, Return, E1, E2> method, Target target) {
        return new Closure0_2<>(method, target);
    }

    /**
     * E1 or E2 propagates; task rethrows unchecked ones as they are and wraps the rest.
     */
    @Override
    void call() throws E1, E2 {
        mMethod.run(mTarget);
    }
}
