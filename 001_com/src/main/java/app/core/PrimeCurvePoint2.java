/*
 * Represents a point on a binary-field curve in the same projective lambda form as
 * BinaryCurvePoint: x holds X, zs[0] holds Z and the y field holds L, while the x = 0 point keeps
 * its plain y. None of its formulas read the curve coefficient a, where BinaryCurvePoint adds a or
 * aZ² terms, so the results hold only for curves whose a is zero. Where a result lands on the x =
 * 0 point, it stores b itself as y. Every operation returns a new point with the same
 * withCompression flag and leaves this one unchanged.
 */
package app.core;

public class PrimeCurvePoint2 extends ECPoint.AbstractF2m {
   public PrimeCurvePoint2(ECCurve curve, ECFieldElement x, ECFieldElement y) {
      this(curve, x, y, false);
   }

   /**
    * Both coordinates null or both non-null pass; one null alone throws IllegalArgumentException.
    */
   public PrimeCurvePoint2(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
      super(curve, x, y);
      if ((x == null) != (y == null)) {
         throw new IllegalArgumentException("Exactly one of the field elements is null");
      } else {
         this.withCompression = withCompression;
      }
   }

   /**
    * Uses the given Z array as is; callers in this class pass {Z}.
    */
   PrimeCurvePoint2(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
      super(curve, x, y, zs);
      this.withCompression = withCompression;
   }

   /**
    * Doubles with t = L·(L + Z), which equals L² + LZ: X3 = t², Z3 = t·Z², and L3 = (t1 + t +
    * Z²)·t1 + Z⁴ + X3 + Z3 with t1 = (L + X)².
    */
   @Override
   public ECPoint twice() {
      if (this.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         ECFieldElement x1 = this.x;
         // The x = 0 point is its own negative, so its double is infinity.
         if (x1.isZero()) {
            return curve.getInfinity();
         } else {
            ECFieldElement l1 = this.y;
            ECFieldElement z1 = this.zs[0];
            boolean z1IsOne = z1.isOne();
            ECFieldElement z1Sq = z1IsOne ? z1 : z1.square();
            ECFieldElement t;
            // With Z = 1, t reduces to L² + L and the multiplications by Z² are skipped.
            if (z1IsOne) {
               t = l1.square().add(l1);
            } else {
               t = l1.add(z1).multiply(l1);
            }

            // Zero t gives X3 = 0, so the result is the x = 0 point, stored with y = b.
            if (t.isZero()) {
               return new PrimeCurvePoint2(curve, t, curve.getB(), this.withCompression);
            } else {
               ECFieldElement x3 = t.square();
               ECFieldElement z3 = z1IsOne ? t : t.multiply(z1Sq);
               ECFieldElement t1 = l1.add(x1).square();
               // t2 is Z⁴; for Z = 1 it is z1 itself, which is one.
               ECFieldElement t2 = !z1IsOne ? z1Sq.square() : z1;
               ECFieldElement l3 = t1.add(t).add(z1Sq).multiply(t1).add(t2).add(x3).add(z3);
               return new PrimeCurvePoint2(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
            }
         }
      }
   }

   /**
    * Computes 2·this + point directly when point is affine (Z = 1) and not at x = 0; other points
    * fall back to twice() then add().
    */
   @Override
   public ECPoint twicePlus(ECPoint point) {
      if (this.isInfinity()) {
         return point;
      } else if (point.isInfinity()) {
         return this.twice();
      } else {
         ECCurve curve = this.getCurve();
         ECFieldElement x1 = this.x;
         // Doubling the x = 0 point gives infinity, leaving point.
         if (x1.isZero()) {
            return point;
         } else {
            ECFieldElement x2 = point.getRawXCoord();
            ECFieldElement z2 = point.getZCoord(0);
            if (!x2.isZero() && z2.isOne()) {
               ECFieldElement l1 = this.y;
               ECFieldElement z1 = this.zs[0];
               ECFieldElement l2 = point.getRawYCoord();
               ECFieldElement x1Sq = x1.square();
               ECFieldElement l1Sq = l1.square();
               ECFieldElement z1Sq = z1.square();
               // t matches the t of twice(), so b below is zero exactly when x2 equals t/Z1², the
               // affine x of 2·this.
               ECFieldElement t = l1Sq.add(l1.multiply(z1));
               ECFieldElement l2Plus1 = l2.addOne();
               ECFieldElement a = l2Plus1.multiply(z1Sq).add(l1Sq).multiplyPlusProduct(t, x1Sq, z1Sq);
               ECFieldElement x2z1Sq = x2.multiply(z1Sq);
               ECFieldElement b = x2z1Sq.add(t).square();
               // Equal x: zero a means 2·this equals point and the sum is 2·point; otherwise the
               // two cancel to infinity.
               if (b.isZero()) {
                  return a.isZero() ? point.twice() : curve.getInfinity();
               } else if (a.isZero()) {
                  // Zero a with non-zero b gives X3 = 0, the x = 0 point stored with y = b.
                  return new PrimeCurvePoint2(curve, a, curve.getB(), this.withCompression);
               } else {
                  ECFieldElement x3 = a.square().multiply(x2z1Sq);
                  ECFieldElement z3 = a.multiply(b).multiply(z1Sq);
                  ECFieldElement l3 = a.add(b).square().multiplyPlusProduct(t, l2Plus1, z3);
                  return new PrimeCurvePoint2(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
               }
            } else {
               // Fallback for a projective or x = 0 argument.
               return this.twice().add(point);
            }
         }
      }
   }

   /**
    * Adds two points by scaling each side by the other's Z: a = L1·Z2 + L2·Z1 and b = X1·Z2 +
    * X2·Z1, then X3 = a²·X1·Z2·X2·Z1 and Z3 = a·b²·Z1·Z2.
    */
   @Override
   public ECPoint add(ECPoint point) {
      if (this.isInfinity()) {
         return point;
      } else if (point.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         ECFieldElement x1 = this.x;
         ECFieldElement x2 = point.getRawXCoord();
         // This at x = 0: two x = 0 points are the same self-negating point and sum to infinity;
         // otherwise the operands swap so the x = 0 operand is the argument.
         if (x1.isZero()) {
            if (x2.isZero()) {
               return curve.getInfinity();
            } else {
               return point.add(this);
            }
         } else {
            ECFieldElement l1 = this.y;
            ECFieldElement z1 = this.zs[0];
            ECFieldElement l2 = point.getRawYCoord();
            ECFieldElement z2 = point.getZCoord(0);
            boolean z1IsOne = z1.isOne();
            ECFieldElement u2;
            ECFieldElement s2;
            if (!z1IsOne) {
               u2 = x2.multiply(z1);
               s2 = l2.multiply(z1);
            } else {
               u2 = x2;
               s2 = l2;
            }

            boolean z2IsOne = z2.isOne();
            ECFieldElement s1;
            if (!z2IsOne) {
               // x1 now holds X1·Z2; the L3 step below uses the unscaled l1 and z1.
               x1 = x1.multiply(z2);
               s1 = l1.multiply(z2);
            } else {
               s1 = l1;
            }

            ECFieldElement a = s1.add(s2);
            ECFieldElement b = x1.add(u2);
            // Same x: equal lambdas mean equal points, which are doubled; different ones mean
            // negatives, giving infinity.
            if (b.isZero()) {
               return a.isZero() ? this.twice() : curve.getInfinity();
            } else {
               ECFieldElement x3;
               ECFieldElement z3;
               ECFieldElement l3;
               // An x = 0 argument carries plain y, so this point is normalized and the affine
               // chord slope λ = (y1 + y2)/x1 gives x3 = λ² + λ + x1, with no a term.
               if (x2.isZero()) {
                  ECPoint normalized = this.normalize();
                  ECFieldElement px = normalized.getXCoord();
                  ECFieldElement py = normalized.getYCoord();
                  ECFieldElement lambda = py.add(l2).divide(px);
                  x3 = lambda.square().add(lambda).add(px);
                  if (x3.isZero()) {
                     return new PrimeCurvePoint2(curve, x3, curve.getB(), this.withCompression);
                  }

                  // Affine y3 = λ(x1 + x3) + x3 + y1, stored as lambda L3 = y3/x3 + x3 with Z = 1.
                  l3 = lambda.multiply(px.add(x3)).add(x3).add(py).divide(x3).add(x3);
                  z3 = curve.fromBigInteger(ECConstants.ONE);
               } else {
                  ECFieldElement bSq = b.square();
                  ECFieldElement au1 = a.multiply(x1);
                  ECFieldElement au2 = a.multiply(u2);
                  x3 = au1.multiply(au2);
                  // An x3 of zero again means the x = 0 point, stored with y = b.
                  if (x3.isZero()) {
                     return new PrimeCurvePoint2(curve, x3, curve.getB(), this.withCompression);
                  }

                  // abz2 = a·b², times Z2 when Z2 is not one; Z3 adds the factor Z1.
                  ECFieldElement abz2 = a.multiply(bSq);
                  if (!z2IsOne) {
                     abz2 = abz2.multiply(z2);
                  }

                  l3 = au2.add(bSq).squarePlusProduct(abz2, l1.add(z1));
                  z3 = !z1IsOne ? abz2.multiply(z1) : abz2;
               }

               return new PrimeCurvePoint2(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
            }
         }
      }
   }

   /**
    * Curve-less copy made from the affine coordinates.
    */
   @Override
   protected ECPoint detach() {
      return new PrimeCurvePoint2((ECCurve)null, this.getAffineXCoord(), this.getAffineYCoord());
   }

   /**
    * False for the x = 0 point; otherwise true when the low bits of raw L and raw X differ.
    */
   @Override
   protected boolean getCompressionYTilde() {
      ECFieldElement rawX = this.getRawXCoord();
      boolean xIsZero = rawX.isZero();
      boolean result = false;
      if (xIsZero) {
         return false;
      } else {
         return this.getRawYCoord().testBitZero() != rawX.testBitZero() ? true : result;
      }
   }

   /**
    * Plain y is returned as stored for infinity and the x = 0 point; otherwise y = (L + X)·X,
    * divided once by Z unless Z is one, so for Z = 1 it is (L + x)·x.
    */
   @Override
   public ECFieldElement getYCoord() {
      ECFieldElement x1 = this.x;
      ECFieldElement l1 = this.y;
      if (this.isInfinity()) {
         return l1;
      } else if (x1.isZero()) {
         return l1;
      } else {
         ECFieldElement y1 = l1.add(x1).multiply(x1);
         ECFieldElement z1 = this.zs[0];
         ECFieldElement result = y1;
         if (!z1.isOne()) {
            result = y1.divide(z1);
         }

         return result;
      }
   }

   /**
    * Keeps X and Z and replaces L with L + Z, which for Z = 1 is L + 1, the lambda of (x, x + y);
    * infinity and the x = 0 point return themselves.
    */
   @Override
   public ECPoint negate() {
      if (this.isInfinity()) {
         return this;
      } else {
         ECFieldElement x1 = this.x;
         if (x1.isZero()) {
            return this;
         } else {
            ECFieldElement l1 = this.y;
            ECFieldElement z1 = this.zs[0];
            return new PrimeCurvePoint2(this.curve, x1, l1.add(z1), new ECFieldElement[]{z1}, this.withCompression);
         }
      }
   }
}
