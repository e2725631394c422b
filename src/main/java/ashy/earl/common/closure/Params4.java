package ashy.earl.common.closure;

/**
 * The 4 parameter value(s) a Method4_M receives, bound by Earl.bind or left null.
 */
public class Params4<P1, P2, P3, P4> {
    public P1 p1;
    public P2 p2;
    public P3 p3;
    public P4 p4;
}
