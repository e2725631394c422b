package ashy.earl.common.closure;

/**
 * A method of Target with 3 parameter(s) and 0 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method3_0<Target, Return, P1, P2, P3> {
    public Method3_0(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target, Params3<P1, P2, P3> params);
}
