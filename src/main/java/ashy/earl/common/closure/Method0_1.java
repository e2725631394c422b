package ashy.earl.common.closure;

/**
 * A method of Target with 0 parameter(s) and 1 declared exception type(s), written as an
 * anonymous subclass; the class and name only label it for the reader.
 */
public abstract class Method0_1<Target, Return, E1 extends Throwable> {
    public Method0_1(Class<Target> targetClass, String name) {
    }

    public abstract Return run(Target target) throws E1;
}
