/*
 * Turns a method object plus a receiver, and optionally some leading argument values, into a
 * closure by forwarding everything unchanged to the matching ClosureN_M class's static obtain. The
 * first digit counts the parameter type variables P1..PN (zero to five). The second digit counts
 * the Throwable type variables E1..E3 (zero to three). Each pairing has one overload for every
 * count of leading values from none up to N, so there are 84 overloads and no state. Javac chooses
 * the overload from the static type of the method argument and the number of values, and every
 * type variable reappears in the returned closure type.
 */
package ashy.earl.common.closure;

/**
 * A set of "global" functions to help make using Earl more convenient.
 */
public class Earl {
    //####0 Params####
    public static <Target, Return>
    Closure0_0<Target, Return>
    bind(Method0_0<Target, Return> method, Target target) {
        // With no parameters there is nothing to bind, so only the method and receiver reach
        // obtain. Target and Return are inferred from the Method0_0 argument and become the type
        // arguments of the returned Closure0_0 unchanged.
        return Closure0_0
                .obtain(method, target);
    }

    /**
     * Same shape as the plain zero-parameter form, but Method0_1 carries one Throwable type
     * variable E1. It is not used in the body; it only travels from the argument type into
     * Closure0_1, so the exception type stays part of the closure's type.
     */
    public static <Target, Return, E1 extends Throwable>
    Closure0_1<Target, Return, E1>
    bind(Method0_1<Target, Return, E1> method, Target target) {
        return Closure0_1
                .obtain(method, target);
    }

    /**
     * Two exception type variables, each bounded by Throwable, so a caller cannot instantiate E1
     * or E2 with a non-throwable type. They are forwarded in the same order into Closure0_2.
     */
    public static <Target, Return, E1 extends Throwable, E2 extends Throwable>
    Closure0_2<Target, Return, E1, E2>
    bind(Method0_2<Target, Return, E1, E2> method, Target target) {
        return Closure0_2
                .obtain(method, target);
    }

    /**
     * Three exception type variables is the highest count any overload here takes; the body is the
     * same single forward to obtain as the others.
     */
    public static <Target, Return, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure0_3<Target, Return, E1, E2, E3>
    bind(Method0_3<Target, Return, E1, E2, E3> method, Target target) {
        return Closure0_3
                .obtain(method, target);
    }

    //####1 Param####
    public static <Target, Return, P1>
    Closure1_0<Target, Return, P1>
    bind(Method1_0<Target, Return, P1> method, Target target) {
        // First of two Method1_0 overloads. Only the receiver is passed, so P1 appears in the
        // closure's type but no P1 value is supplied here. The argument count alone decides
        // between this and the next overload: bind(m, t) lands here, bind(m, t, x) on the next.
        return Closure1_0
                .obtain(method, target);
    }

    public static <Target, Return, P1>
    Closure1_0<Target, Return, P1>
    bind(Method1_0<Target, Return, P1> method, Target target, P1 p1) {
        // The p1 argument also constrains inference. If m is a Method1_0<View, Void, Integer>,
        // then bind(m, v, 5) autoboxes 5 to Integer, while bind(m, v, "x") does not compile
        // because String is not assignable to Integer.
        return Closure1_0
                .obtain(method, target, p1);
    }

    /**
     * The Method1_1 family repeats the two-overload pattern; only the extra E1 differs, and it
     * exists solely in the signature.
     */
    public static
    <Target, Return, P1, E1 extends Throwable>
    Closure1_1<Target, Return, P1, E1>
    bind(Method1_1<Target, Return, P1, E1> method, Target target) {
        return Closure1_1
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, E1 extends Throwable>
    Closure1_1<Target, Return, P1, E1>
    bind(Method1_1<Target, Return, P1, E1> method, Target target, P1 p1) {
        // No null check happens at this level. A null receiver or null p1 goes straight to obtain,
        // and what happens next is decided there, not here.
        return Closure1_1
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, E1 extends Throwable, E2 extends Throwable>
    Closure1_2<Target, Return, P1, E1, E2>
    bind(Method1_2<Target, Return, P1, E1, E2> method, Target target) {
        // Adding E2 changes nothing in the body; the overload exists only so that a Method1_2
        // argument can be matched, because MethodN_M types with different suffixes are unrelated
        // parameter types to javac.
        return Closure1_2
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, E1 extends Throwable, E2 extends Throwable>
    Closure1_2<Target, Return, P1, E1, E2>
    bind(Method1_2<Target, Return, P1, E1, E2> method, Target target, P1 p1) {
        // The p1 value is passed as the third argument to obtain, right after method and target;
        // every overload keeps that order of method, target, then values.
        return Closure1_2
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure1_3<Target, Return, P1, E1, E2, E3>
    bind(Method1_3<Target, Return, P1, E1, E2, E3> method, Target target) {
        // The receiver-only variant for a one-parameter method that declares three exception
        // types.
        return Closure1_3
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure1_3<Target, Return, P1, E1, E2, E3>
    bind(Method1_3<Target, Return, P1, E1, E2, E3> method, Target target, P1 p1) {
        // Binding the single value of a Method1_3: the value count equals N here, the largest
        // overload this family has.
        return Closure1_3
                .obtain(method, target, p1);
    }

    //####2 Params####
    public static <Target, Return, P1, P2>
    Closure2_0<Target, Return, P1, P2>
    bind(Method2_0<Target, Return, P1, P2> method, Target target) {
        // For two parameters there are three overloads per exception count: zero, one or two
        // leading values. Values are always bound from the left. No overload supplies p2 without
        // p1, so a caller that only knows the second value cannot use bind for it.
        return Closure2_0
                .obtain(method, target);
    }

    public static <Target, Return, P1, P2>
    Closure2_0<Target, Return, P1, P2>
    bind(Method2_0<Target, Return, P1, P2> method, Target target, P1 p1) {
        // Trace: m is a Method2_0<View, Void, String, Integer>; bind(m, v, "a") calls
        // Closure2_0.obtain(m, v, "a") and returns a Closure2_0<View, Void, String, Integer>.
        // Integer stays in the type although no P2 value was given.
        return Closure2_0
                .obtain(method, target, p1);
    }

    public static <Target, Return, P1, P2>
    Closure2_0<Target, Return, P1, P2>
    bind(Method2_0<Target, Return, P1, P2> method, Target target, P1 p1, P2 p2) {
        // All declared parameters receive values. A third value would not compile, since no
        // overload takes more values than the method type declares.
        return Closure2_0
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    bind(Method2_1<Target, Return, P1, P2, E1> method, Target target) {
        // The Method2_1 group mirrors the Method2_0 group one-for-one, adding only E1 to every
        // signature.
        return Closure2_1
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    bind(Method2_1<Target, Return, P1, P2, E1> method, Target target, P1 p1) {
        return Closure2_1
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable>
    Closure2_1<Target, Return, P1, P2, E1>
    bind(Method2_1<Target, Return, P1, P2, E1> method, Target target, P1 p1, P2 p2) {
        // The argument order is kept exactly. If P1 and P2 were both String, bind(m, t, b, a)
        // would still compile and hand the values to obtain swapped, so callers must match the
        // parameter order themselves.
        return Closure2_1
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable>
    Closure2_2<Target, Return, P1, P2, E1, E2>
    bind(Method2_2<Target, Return, P1, P2, E1, E2> method, Target target) {
        // Receiver-only binding for a two-parameter method with two exception types.
        return Closure2_2
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable>
    Closure2_2<Target, Return, P1, P2, E1, E2>
    bind(Method2_2<Target, Return, P1, P2, E1, E2> method, Target target, P1 p1) {
        return Closure2_2
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable>
    Closure2_2<Target, Return, P1, P2, E1, E2>
    bind(Method2_2<Target, Return, P1, P2, E1, E2> method, Target target, P1 p1, P2 p2) {
        // Both values for a Method2_2 are passed; the closure type still carries E1 and E2.
        return Closure2_2
                .obtain(method, target, p1, p2);
    }
    /**
     * The Method2_3 group follows, again with zero, one or two leading values.
     */
    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    bind(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target) {
        return Closure2_3
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    bind(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target, P1 p1) {
        return Closure2_3
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure2_3<Target, Return, P1, P2, E1, E2, E3>
    bind(Method2_3<Target, Return, P1, P2, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        // Last two-parameter overload: all values plus three exception types; the return is
        // whatever Closure2_3.obtain produces, with nothing added here.
        return Closure2_3
                .obtain(method, target, p1, p2);
    }

    //####3 Params####
    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    bind(Method3_0<Target, Return, P1, P2, P3> method, Target target) {
        // Three parameters give four overloads per exception count (zero to three values). Across
        // the four exception counts that is 4 × (3 + 1) = 16 overloads in this section.
        return Closure3_0
                .obtain(method, target);
    }

    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    bind(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1) {
        // One leading value for a three-parameter method; P2 and P3 are left without values.
        return Closure3_0
                .obtain(method, target, p1);
    }

    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    bind(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1, P2 p2) {
        return Closure3_0
                .obtain(method, target, p1, p2);
    }

    public static <Target, Return, P1, P2, P3>
    Closure3_0<Target, Return, P1, P2, P3>
    bind(Method3_0<Target, Return, P1, P2, P3> method, Target target, P1 p1, P2 p2, P3 p3) {
        // Every value is supplied. Primitive arguments are boxed here, because P1..P3 are type
        // variables and must be reference types.
        return Closure3_0
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable>
    Closure3_1<Target, Return, P1, P2, P3, E1>
    bind(Method3_1<Target, Return, P1, P2, P3, E1> method, Target target) {
        // The Method3_1 group starts; each overload differs from its Method3_0 twin only by E1.
        return Closure3_1
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable>
    Closure3_1<Target, Return, P1, P2, P3, E1>
    bind(Method3_1<Target, Return, P1, P2, P3, E1> method, Target target, P1 p1) {
        return Closure3_1
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable>
    Closure3_1<Target, Return, P1, P2, P3, E1>
    bind(Method3_1<Target, Return, P1, P2, P3, E1> method, Target target, P1 p1, P2 p2) {
        return Closure3_1
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable>
    Closure3_1<Target, Return, P1, P2, P3, E1>
    bind(Method3_1<Target, Return, P1, P2, P3, E1> method, Target target, P1 p1, P2 p2, P3 p3) {
        // Full binding for Method3_1: method, target, then p1, p2 and p3 in that order to obtain.
        return Closure3_1
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable>
    Closure3_2<Target, Return, P1, P2, P3, E1, E2>
    bind(Method3_2<Target, Return, P1, P2, P3, E1, E2> method, Target target) {
        // The Method3_2 group, with two exception type variables, again offers zero to three
        // leading values.
        return Closure3_2
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable>
    Closure3_2<Target, Return, P1, P2, P3, E1, E2>
    bind(Method3_2<Target, Return, P1, P2, P3, E1, E2> method, Target target, P1 p1) {
        return Closure3_2
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable>
    Closure3_2<Target, Return, P1, P2, P3, E1, E2>
    bind(Method3_2<Target, Return, P1, P2, P3, E1, E2> method, Target target, P1 p1, P2 p2) {
        return Closure3_2
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable>
    Closure3_2<Target, Return, P1, P2, P3, E1, E2>
    bind(Method3_2<Target, Return, P1, P2, P3, E1, E2> method, Target target, P1 p1, P2 p2, P3 p3) {
        // Full binding for Method3_2; the exception types are not checked or used here, only
        // carried through.
        return Closure3_2
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure3_3<Target, Return, P1, P2, P3, E1, E2, E3>
    bind(Method3_3<Target, Return, P1, P2, P3, E1, E2, E3> method, Target target) {
        // The Method3_3 group, the widest exception list for three parameters.
        return Closure3_3
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure3_3<Target, Return, P1, P2, P3, E1, E2, E3>
    bind(Method3_3<Target, Return, P1, P2, P3, E1, E2, E3> method, Target target, P1 p1) {
        return Closure3_3
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure3_3<Target, Return, P1, P2, P3, E1, E2, E3>
    bind(Method3_3<Target, Return, P1, P2, P3, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        return Closure3_3
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure3_3<Target, Return, P1, P2, P3, E1, E2, E3>
    bind(Method3_3<Target, Return, P1, P2, P3, E1, E2, E3> method, Target target, P1 p1, P2 p2, P3 p3) {
        // Last overload of the three-parameter section, with every value bound.
        return Closure3_3
                .obtain(method, target, p1, p2, p3);
    }

    //####4 Params####
    public static <Target, Return, P1, P2, P3, P4>
    Closure4_0<Target, Return, P1, P2, P3, P4>
    bind(Method4_0<Target, Return, P1, P2, P3, P4> method, Target target) {
        // Four parameters give five overloads per exception count, zero to four values, which
        // makes 4 × (4 + 1) = 20 overloads in this section.
        return Closure4_0
                .obtain(method, target);
    }

    public static <Target, Return, P1, P2, P3, P4>
    Closure4_0<Target, Return, P1, P2, P3, P4>
    bind(Method4_0<Target, Return, P1, P2, P3, P4> method, Target target, P1 p1) {
        return Closure4_0
                .obtain(method, target, p1);
    }

    public static <Target, Return, P1, P2, P3, P4>
    Closure4_0<Target, Return, P1, P2, P3, P4>
    bind(Method4_0<Target, Return, P1, P2, P3, P4> method, Target target, P1 p1, P2 p2) {
        // Two of four values bound; P3 and P4 appear only in the closure type.
        return Closure4_0
                .obtain(method, target, p1, p2);
    }

    public static <Target, Return, P1, P2, P3, P4>
    Closure4_0<Target, Return, P1, P2, P3, P4>
    bind(Method4_0<Target, Return, P1, P2, P3, P4> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure4_0
                .obtain(method, target, p1, p2, p3);
    }

    public static <Target, Return, P1, P2, P3, P4>
    Closure4_0<Target, Return, P1, P2, P3, P4>
    bind(Method4_0<Target, Return, P1, P2, P3, P4> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        // All four values supplied to Closure4_0.obtain.
        return Closure4_0
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable>
    Closure4_1<Target, Return, P1, P2, P3, P4, E1>
    bind(Method4_1<Target, Return, P1, P2, P3, P4, E1> method, Target target) {
        // The Method4_1 group; overload choice still rests only on the method argument's type and
        // the number of values.
        return Closure4_1
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable>
    Closure4_1<Target, Return, P1, P2, P3, P4, E1>
    bind(Method4_1<Target, Return, P1, P2, P3, P4, E1> method, Target target, P1 p1) {
        return Closure4_1
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable>
    Closure4_1<Target, Return, P1, P2, P3, P4, E1>
    bind(Method4_1<Target, Return, P1, P2, P3, P4, E1> method, Target target, P1 p1, P2 p2) {
        return Closure4_1
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable>
    Closure4_1<Target, Return, P1, P2, P3, P4, E1>
    bind(Method4_1<Target, Return, P1, P2, P3, P4, E1> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure4_1
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable>
    Closure4_1<Target, Return, P1, P2, P3, P4, E1>
    bind(Method4_1<Target, Return, P1, P2, P3, P4, E1> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        // Full binding for Method4_1. Inference needs every value to fit its declared type, e.g.
        // an Integer where P4 is Long does not compile, because Integer is not assignable to Long.
        return Closure4_1
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable>
    Closure4_2<Target, Return, P1, P2, P3, P4, E1, E2>
    bind(Method4_2<Target, Return, P1, P2, P3, P4, E1, E2> method, Target target) {
        // The Method4_2 group with its five overloads.
        return Closure4_2
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable>
    Closure4_2<Target, Return, P1, P2, P3, P4, E1, E2>
    bind(Method4_2<Target, Return, P1, P2, P3, P4, E1, E2> method, Target target, P1 p1) {
        return Closure4_2
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable>
    Closure4_2<Target, Return, P1, P2, P3, P4, E1, E2>
    bind(Method4_2<Target, Return, P1, P2, P3, P4, E1, E2> method, Target target, P1 p1, P2 p2) {
        return Closure4_2
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable>
    Closure4_2<Target, Return, P1, P2, P3, P4, E1, E2>
    bind(Method4_2<Target, Return, P1, P2, P3, P4, E1, E2> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure4_2
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable>
    Closure4_2<Target, Return, P1, P2, P3, P4, E1, E2>
    bind(Method4_2<Target, Return, P1, P2, P3, P4, E1, E2> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        // All four values for a Method4_2.
        return Closure4_2
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    bind(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target) {
        // The Method4_3 group, four parameters and three exception types.
        return Closure4_3
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    bind(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1) {
        return Closure4_3
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    bind(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        return Closure4_3
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    bind(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure4_3
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3>
    bind(Method4_3<Target, Return, P1, P2, P3, P4, E1, E2, E3> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        // Last four-parameter overload; the result of obtain is returned untouched.
        return Closure4_3
                .obtain(method, target, p1, p2, p3, p4);
    }


    //####5 Params####
    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target) {
        // Five parameters is the highest arity in this class. Each exception count gets six
        // overloads (zero to five values), so this section holds 4 × (5 + 1) = 24 overloads.
        return Closure5_0
                .obtain(method, target);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1) {
        return Closure5_0
                .obtain(method, target, p1);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2) {
        // Trace: with m a Method5_0<T, R, A, B, C, D, E>, bind(m, t, a, b) calls
        // Closure5_0.obtain(m, t, a, b), leaving C, D and E without values.
        return Closure5_0
                .obtain(method, target, p1, p2);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure5_0
                .obtain(method, target, p1, p2, p3);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        return Closure5_0
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static <Target, Return, P1, P2, P3, P4, P5>
    Closure5_0<Target, Return, P1, P2, P3, P4, P5>
    bind(Method5_0<Target, Return, P1, P2, P3, P4, P5> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        // All five values go to obtain in declared order.
        return Closure5_0
                .obtain(method, target, p1, p2, p3, p4, p5);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method, Target target) {
        // The Method5_1 group; each signature adds E1 to the matching Method5_0 overload.
        return Closure5_1
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method, Target target, P1 p1) {
        return Closure5_1
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method, Target target, P1 p1, P2 p2) {
        return Closure5_1
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure5_1
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        return Closure5_1
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable>
    Closure5_1<Target, Return, P1, P2, P3, P4, P5, E1>
    bind(Method5_1<Target, Return, P1, P2, P3, P4, P5, E1> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        // Full binding for Method5_1.
        return Closure5_1
                .obtain(method, target, p1, p2, p3, p4, p5);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method, Target target) {
        // The Method5_2 group, again with zero to five leading values.
        return Closure5_2
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method, Target target, P1 p1) {
        return Closure5_2
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method, Target target, P1 p1, P2 p2) {
        return Closure5_2
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method, Target target, P1 p1, P2 p2, P3 p3) {
        return Closure5_2
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        return Closure5_2
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable>
    Closure5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2>
    bind(Method5_2<Target, Return, P1, P2, P3, P4, P5, E1, E2> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        // Full binding for Method5_2.
        return Closure5_2
                .obtain(method, target, p1, p2, p3, p4, p5);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method, Target target) {
        // The Method5_3 group, with the most type variables in the class: Target, Return, five
        // parameters and three exception types.
        return Closure5_3
                .obtain(method, target);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method, Target target, P1 p1) {
        return Closure5_3
                .obtain(method, target, p1);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method, Target target, P1 p1, P2 p2) {
        return Closure5_3
                .obtain(method, target, p1, p2);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method, Target target, P1 p1, P2 p2, P3 p3) {
        // Three of five values bound; P4 and P5 remain only in the closure type.
        return Closure5_3
                .obtain(method, target, p1, p2, p3);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4) {
        return Closure5_3
                .obtain(method, target, p1, p2, p3, p4);
    }

    public static
    <Target, Return, P1, P2, P3, P4, P5, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
    Closure5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3>
    bind(Method5_3<Target, Return, P1, P2, P3, P4, P5, E1, E2, E3> method,
         Target target, P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        // Last overload of the class: every value of a Method5_3 is forwarded, and the closure
        // from obtain is returned as-is.
        return Closure5_3
                .obtain(method, target, p1, p2, p3, p4, p5);
    }

}
