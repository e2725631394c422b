package ashy.earl.common.closure;

/**
 * The 2 parameter value(s) a Method2_M receives, bound by Earl.bind or left null.
 */
public class Params2<P1, P2> {
    public P1 p1;
    public P2 p2;
}
