/*
 * Binds a Method4_3 to a target and up to four leading argument values, which the method receives
 * when it is run later. Each obtain overload reuses the overload with one fewer value and then
 * sets the next slot, so slots are filled from p1 onward and the rest stay null. call passes the
 * target and the stored Params4 to run and lets E1, E2 or E3 escape to its caller.
 */
package ashy.earl.common.closure;

/**
 * A Method4_3 bound to its target and the leading parameter values; see Earl.bind.
 */
public final class Closure4_3<Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> extends BoundClosure {
    private final Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> mMethod;
    private final Target mTarget;
    /**
     * Each closure owns its Params4, and run receives this same object on every call, so anything
     * run changes in it persists to the next call.
     */
    private final Params4<P1, P2, P3, P4> mParams = new Params4<>();

    /**
     * The constructor is private, so closures are created only through obtain.
     */
    private Closure4_3(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target) {
        mMethod = method;
        mTarget = target;
    }

    public static <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    obtain(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target) {
        // All four slots start null here.
        return new Closure4_3<>(method, target);
    }

    public static <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    obtain(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1) {
        Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> c = obtain(method, target);
        c.mParams.p1 = p1;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    obtain(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> c = obtain(method, target, p1);
        c.mParams.p2 = p2;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    obtain(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1, P2 p2, P3 p3) {
        // For example, obtain(m, t, a, b, c) sets p1 = a and p2 = b through the shorter overloads,
        // then p3 = c here, and leaves p4 null.
        Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> c = obtain(method, target, p1, p2);
        c.mParams.p3 = p3;
        return c;
    }

    public static <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    obtain(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> c = obtain(method, target, p1, p2, p3);
        c.mParams.p4 = p4;
        return c;
    }

    @Override
    void call() throws E1, E2, E3 {
        // run's Return value is dropped; only its exceptions reach the caller.
        mMethod.run(mTarget, mParams);
    }
}
