package ashy.earl.common.closure;

/**
 * A method of Target with 1 parameter(s) and 1 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method1_1<Target, Return, P1, E1 extends Throwable> {
    public Method1_1(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target, Params1<P1> params) throws E1;
}
