package ashy.earl.common.closure;

/**
 * The 5 parameter value(s) a Method5_M receives, bound by Earl.bind or left null.
 */
public class Params5<P1, P2, P3, P4, P5> {
    public P1 p1;
    public P2 p2;
    public P3 p3;
    public P4 p4;
    public P5 p5;
}
