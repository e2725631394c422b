package ashy.earl.common.closure;

/**
 * The 1 parameter value(s) a Method1_M receives, bound by Earl.bind or left null.
 */
public class Params1<P1> {
    public P1 p1;
}
