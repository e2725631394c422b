package ashy.earl.common.closure;

/**
 * A method of Target with 2 parameter(s) and 3 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method2_3<Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> {
    public Method2_3(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target, Params2<P1, P2> params) throws E1, E2, E3;
}
