package ashy.earl.common.closure;

/**
 * A Method0_0 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure0_0<Target, Return> extends BoundClosure {
    private final Method0_0<Target, Return> mMethod;
    private final Target mTarget;

    private Closure0_0(Method0_0<Target, Return> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return>
    Closure0_0<Target, Return>
    obtain(Method0_0<Target, Return> method, Target target) {
        return new Closure0_0<>(method, target);
    }

    @Override
    void call() {
        mMethod.run(mTarget);
    }
}
