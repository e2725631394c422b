/*
 * Holds a one-parameter method that declares no exception type, its target and, optionally, its
 * argument, so the call can run later.
 */
package ashy.earl.common.closure;

/**
 * A Method1_0 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure1_0<Target, Return, P1> extends BoundClosure {
    private final Method1_0<Target, Return, P1> mMethod;
    private final Target mTarget;
    /**
     * Owned by this closure alone and handed whole to the method on every call.
     */
    private final Params1<P1> mParams = new Params1<>();

    private Closure1_0(Method1_0<Target, Return, P1> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1>
    Closure1_0<Target, Return, P1>
    obtain(Method1_0<Target, Return, P1> method, Target target) {
        return new Closure1_0<>(method, target);
    }

    /**
     * Builds a new closure through the target-only obtain, then stores p1 in it.
     */
    public static <Target, Return, P1>
    Closure1_0<Target, Return, P1>
    obtain(Method1_0<Target, Return, P1> method, Target target, P1 p1) {
        Closure1_0<Target, Return, P1> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    /**
     * Only unchecked exceptions can leave here, and task passes them straight through.
     */
    @Override
    void call() {
        mMethod.run(mTarget, mParams);
    }
}
