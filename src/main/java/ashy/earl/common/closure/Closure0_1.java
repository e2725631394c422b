/*
 * Holds a no-parameter method that declares one exception type, together with the object it runs
 * on, so the call can run later. The method's return value is dropped.
 */
package ashy.earl.common.closure;

/**
 * A Method0_1 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure0_1<Target, Return, E1 extends Throwable> extends BoundClosure {
    private final Method0_1<Target, Return, E1> mMethod;
    private final Target mTarget;

    private Closure0_1(Method0_1<Target, Return, E1> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, E1 extends Throwable>
    Closure0_1<Target, Return, E1>
    obtain(Method0_1<Target, Return, E1> method, Target target) {
        return new Closure0_1<>(method, target);
    }

    /**
     * E1 propagates from here; BoundClosure.task wraps it in a RuntimeException unless it is
     * unchecked.
     */
    @Override
    void call() throws E1 {
        mMethod.run(mTarget);
    }
}
