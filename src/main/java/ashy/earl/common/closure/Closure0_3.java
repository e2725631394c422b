/*
 * Holds a no-parameter method that declares up to three exception types, with its target, so the
 * call can be made later. Its return value is discarded.
 */
package ashy.earl.common.closure;

/**
 * A Method0_3 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure0_3<Target, Return, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends BoundClosure {
    private final Method0_3<Target, Return, E1, E2, E3> mMethod;
    private final Target mTarget;

    private Closure0_3(Method0_3<Target, Return, E1, E2, E3> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    /**
     * Returns a new instance on every call.
     */
    public static <Target, Return, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure0_3<Target, Return, E1, E2, E3>
    obtain(Method0_3<Target, Return, E1, E2, E3> method, Target target) {
        return new Closure0_3<>(method, target);
    }

    /**
     * Any of E1, E2 or E3 escapes here; BoundClosure.task wraps whichever is checked in a
     * RuntimeException.
     */
    @Override
    void call() throws E1, E2, E3 {
        mMethod.run(mTarget);
    }
}
