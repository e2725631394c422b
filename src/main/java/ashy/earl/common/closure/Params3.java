package ashy.earl.common.closure;

/**
 * The 3 parameter value(s) a Method3_M receives, bound by Earl.bind or left null.
 */
public class Params3<P1, P2, P3> {
    public P1 p1;
    public P2 p2;
    public P3 p3;
}
