package ashy.earl.common.closure;

/**
 * A method of Target with 4 parameter(s) and 1 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method4_1<Target, Return, P1, P2, P3, P4, E1 extends Throwable> {
    public Method4_1(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target, Params4<P1, P2, P3, P4> params) throws E1;
}
