/*
 * Derives new points in the (X, L, Z) form from existing ones. I() works on this point alone,
 * while J(other) and a(other) combine it with a second point. Each returns a fresh BinaryLdPoint
 * that keeps the same e flag and holds a one-element Z array. All three read X, L and Z from the
 * inherited fields b, c_3 and d[0]. They exit early when a point reports u() or its X reports i().
 * J passes any other point whose X is i() or whose Z is not h() to I().a(other), so a() covers the
 * general case.
 */
package app.core;

/**
 * Point on a binary curve stored as (X, L, Z), where L carries the lambda coordinate.
 */
public class BinaryLdPoint extends uy0.b {

    public BinaryLdPoint(ry0 curve, sy0 x, sy0 y) {
        this(curve, x, y, false);
    }

    public BinaryLdPoint(ry0 curve, sy0 x, sy0 y, boolean compressed) {
        super(curve, x, y);

        // x and y must both be null or both be non-null; a mix throws, while two nulls are
        // accepted.
        if ((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.e = compressed;
    }

    /**
     * Package-private constructor that the arithmetic methods use to pass an explicit Z array;
     * unlike the public constructors it does not null-check x and y.
     */
    BinaryLdPoint(ry0 curve, sy0 x, sy0 y, sy0[] zs,
                  boolean compressed) {
        super(curve, x, y, zs);
        this.e = compressed;
    }

    @Override
    public uy0 I() {
        // An infinity point comes back unchanged, and an X that reports i() gives curve.t()
        // without reading L1 or Z1.
        if (this.u()) {
            return this;
        }

        ry0 curve = this.i();

        sy0 X1 = this.b;
        if (X1.i()) {
            return curve.t();
        }

        sy0 L1 = this.c_3, Z1 = this.d[0];

        // When Z1 reports h(), L1 and Z1 stand in for L1Z1 and Z1Sq, and Z3 and X1Z1 below skip
        // their j() calls.
        boolean Z1IsOne = Z1.h();
        sy0 L1Z1 = Z1IsOne ? L1 : L1.j(Z1);
        sy0 Z1Sq = Z1IsOne ? Z1 : Z1.o();
        sy0 T = L1.o().a(L1Z1).a(Z1Sq);
        // If T reports i(), the result uses T as x and curve.o().n() as y. It goes through the
        // public constructor, so no explicit Z array is attached.
        if (T.i()) {
            return new BinaryLdPoint(curve, T, curve.o().n(), e);
        }

        sy0 X3 = T.o();
        sy0 Z3 = Z1IsOne ? T : T.j(Z1Sq);

        sy0 X1Z1 = Z1IsOne ? X1 : X1.j(Z1);
        sy0 L3 = X1Z1.p(T, L1Z1).a(X3).a(Z3);

        // Every result wraps Z3 in a new one-element array, which matches the d[0] reads at the
        // top of these methods.
        sy0[] zs = new sy0[]{ Z3 };

        return new BinaryLdPoint(curve, X3, L3, zs, e);
    }

    @Override
    public uy0 J(uy0 other) {
        if (this.u()) {
            return other;
        }
        if (other.u()) {
            return I();
        }

        ry0 curve = this.i();

        sy0 X1 = this.b;
        if (X1.i()) {
            return other;
        }
        sy0 X2 = other.n(), Z2 = other.s(0);
        // Only an other point whose x is not i() and whose Z reports h() takes the direct formula
        // below. Every other case becomes I() followed by a(other).
        if (X2.i() || !Z2.h()) {
            return I().a(other);
        }

        sy0 L1 = this.c_3, Z1 = this.d[0];
        sy0 L2 = other.o();
        sy0 X1Sq = X1.o();
        sy0 L1Sq = L1.o();
        sy0 Z1Sq = Z1.o();
        sy0 L1Z1 = L1.j(Z1);
        sy0 T = Z1Sq.a(L1Sq).a(L1Z1);
        sy0 A = L2.j(Z1Sq).a(L1Sq).l(T, X1Sq, Z1Sq);
        sy0 X2Z1Sq = X2.j(Z1Sq);
        sy0 B = X2Z1Sq.a(T).o();

        // B reporting i() ends the method: if A is also i() the result is other.I(), otherwise it
        // is curve.t().
        if (B.i()) {
            if (A.i()) {
                return other.I();
            }
            return curve.t();
        }
        // A reporting i() with a non-zero B gives a point with x = A and y = curve.o().n(), the
        // same shape as the T case in I().
        if (A.i()) {
            return new BinaryLdPoint(curve, A, curve.o().n(), e);
        }

        sy0 X3 = A.o().j(X2Z1Sq);
        sy0 Z3 = A.j(B).j(Z1Sq);
        sy0 L3 = A.a(B).o().l(T, L2.b(), Z3);

        sy0[] zs = new sy0[] { Z3 };

        return new BinaryLdPoint(curve, X3, L3, zs, e);
    }

    @Override
    public uy0 a(uy0 other) {
        if (this.u()) {
            return other;
        }
        if (other.u()) {
            return this;
        }

        ry0 curve = this.i();

        // If this x is i() and the other's x is not, the call is mirrored as other.a(this). When
        // other is a BinaryLdPoint, this point then reaches its X2.i() branch.
        sy0 X1 = this.b, X2 = other.n();
        if (X1.i()) {
            if (X2.i()) {
                return curve.t();
            }
            return other.a(this);
        }

        sy0 L1 = this.c_3, Z1 = this.d[0];
        sy0 L2 = other.o(), Z2 = other.s(0);

        // U2 and S2 scale the other point's values by Z1, and U1 and S1 scale this point's values
        // by Z2. Each scaling is skipped when its factor reports h(). A and B then compare the
        // cross-scaled values.
        boolean Z1IsOne = Z1.h();
        sy0 U2 = X2, S2 = L2;
        if (!Z1IsOne) {
            U2 = U2.j(Z1);
            S2 = S2.j(Z1);
        }

        boolean Z2IsOne = Z2.h();
        sy0 U1 = X1, S1 = L1;
        if (!Z2IsOne) {
            U1 = U1.j(Z2);
            S1 = S1.j(Z2);
        }

        sy0 A = S1.a(S2);
        sy0 B = U1.a(U2);

        // With B reporting i(), the result is I() when A is i() too, and curve.t() otherwise.
        if (B.i()) {
            if (A.i()) {
                return I();
            }
            return curve.t();
        }

        sy0 X3, L3, Z3;
        if (X2.i()) {
            // the other point has x = 0: add using this point's affine coordinates
            uy0 p = this.A();
            sy0 xp = p.q(), yp = p.r();
            sy0 L = yp.a(L2).d(xp);
            X3 = L.o().a(L).a(xp).b();
            if (X3.i()) {
                return new BinaryLdPoint(curve, X3, curve.o().n(), e);
            }
            L3 = L.j(xp.a(X3)).a(X3).a(yp).d(X3).a(X3);
            // Z3 is taken from the curve here rather than from the inputs, because X3 and L3 in
            // this branch come from the affine xp and yp.
            Z3 = curve.m(qy0.b_3);
        } else {
            sy0 BSq = B.o();
            sy0 AU1 = A.j(U1);
            sy0 AU2 = A.j(U2);
            X3 = AU1.j(AU2);
            if (X3.i()) {
                return new BinaryLdPoint(curve, X3, curve.o().n(), e);
            }
            sy0 ABZ2 = A.j(BSq);
            // ABZ2 takes an extra Z2 factor only when Z2 is not h(), and Z3 takes a Z1 factor only
            // when Z1 is not h().
            if (!Z2IsOne) {
                ABZ2 = ABZ2.j(Z2);
            }
            L3 = AU2.a(BSq).p(ABZ2, L1.a(Z1));
            Z3 = !Z1IsOne ? ABZ2.j(Z1) : ABZ2;
        }

        sy0[] zs = new sy0[] { Z3 };

        return new BinaryLdPoint(curve, X3, L3, zs, e);
    }

    @Override
    protected uy0 d() {
        // d() builds its point through the public two-value constructor with a null curve, so e
        // falls back to false and no Z array is passed.
        return new BinaryLdPoint(null, this.f(), this.g());
    }

    @Override
    protected boolean h() {
        // A point whose x reports i() always returns false. Otherwise the result is true when the
        // s() of o() differs from the s() of x.
        sy0 x = n();
        if(x.i())
            return false;
        else
            return o().s() != x.s();

    }

    @Override
    public sy0 r() {
        sy0 x = this.b, l = this.c_3;

        // For an infinity point, or one whose x is i(), the stored L is returned as is.
        if (this.u() || x.i()) {
            return l;
        }
        // y = (L + X) * X, divided by Z when Z is not one
        sy0 t1 = l.a(x).j(x);
        sy0 z = d[0];
        if(!z.h())
            return t1.d(z);

        return t1;
    }

    @Override
    public uy0 z() {
        if (this.u()) {
            return this;
        }

        sy0 x = this.b;
        if (x.i()) {
            return this;
        }

        sy0 l = this.c_3, z = d[0];

        // z() keeps x and Z, replaces L with l.a(z), and passes the inherited field a as the curve
        // argument. An infinity point or one with an i() x is returned unchanged.
        return new BinaryLdPoint(a, x, l.a(z), new sy0[]{z}, e);
    }
}
