package ashy.earl.common.closure;

/**
 * A method of Target with 5 parameter(s) and 0 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method5_0<Target, Return, P1, P2, P3, P4, P5> {
    public Method5_0(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target, Params5<P1, P2, P3, P4, P5> params);
}
