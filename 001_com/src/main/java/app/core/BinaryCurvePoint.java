/*
 * Represents a point on a binary-field curve in a projective lambda form. x holds X, zs[0] holds
 * Z, and the y field holds L, a lambda value that getYCoord turns back into y as (L + X)·X,
 * divided by Z when Z is not one. The point whose x is zero keeps its plain y instead, because
 * lambda needs a division by x, so twice, twicePlus, add and negate each test X for zero first.
 * None of these operations change this point; each returns a new one carrying the same
 * withCompression flag.
 */
package app.core;

public class BinaryCurvePoint extends ECPoint.AbstractF2m {
   public BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
      this(curve, x, y, false);
   }

   /**
    * Both coordinates null or both non-null pass; a single null throws IllegalArgumentException
    * before the flag is stored.
    */
   public BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
      super(curve, x, y);
      if ((x == null) != (y == null)) {
         throw new IllegalArgumentException("Exactly one of the field elements is null");
      } else {
         this.withCompression = withCompression;
      }
   }

   /**
    * Takes the Z array as given; every caller in this class passes a one-element array {Z}.
    */
   BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
      super(curve, x, y, zs);
      this.withCompression = withCompression;
   }

   /**
    * Doubles the point with t = L² + LZ + aZ²: X3 = t², Z3 = t·Z², and L3 built from X·Z, t, LZ,
    * X3 and Z3. When Z = 1 every Z factor drops out, so t = L² + L + a.
    */
   @Override
   public ECPoint twice() {
      if (this.isInfinity()) {
         return this;
      } else {
         ECCurve curve = this.getCurve();
         ECFieldElement x1 = this.x;
         // The x = 0 point is its own negative (negate returns it unchanged), so its double is
         // infinity.
         if (x1.isZero()) {
            return curve.getInfinity();
         } else {
            ECFieldElement l1 = this.y;
            ECFieldElement z1 = this.zs[0];
            boolean z1IsOne = z1.isOne();
            ECFieldElement l1z1 = z1IsOne ? l1 : l1.multiply(z1);
            ECFieldElement z1Sq = z1IsOne ? z1 : z1.square();
            ECFieldElement curveA = curve.getA();
            ECFieldElement aZ1Sq = !z1IsOne ? curveA.multiply(z1Sq) : curveA;
            ECFieldElement t = l1.square().add(l1z1).add(aZ1Sq);
            // A zero t makes X3 = t² zero, so the double is the x = 0 point, built in plain form
            // with y = sqrt(b) since lambda is not defined there.
            if (t.isZero()) {
               return new BinaryCurvePoint(curve, t, curve.getB().sqrt(), this.withCompression);
            } else {
               ECFieldElement x3 = t.square();
               ECFieldElement z3 = z1IsOne ? t : t.multiply(z1Sq);
               ECFieldElement l3 = (!z1IsOne ? x1.multiply(z1) : x1).squarePlusProduct(t, l1z1).add(x3).add(z3);
               return new BinaryCurvePoint(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
            }
         }
      }
   }

   /**
    * Computes 2·this + point in one pass, which works only when point is affine (Z = 1) and not
    * the x = 0 point; any other point goes through twice() followed by add().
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
         // Doubling the x = 0 point gives infinity, so the sum is just point.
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
               ECFieldElement l1z1 = l1.multiply(z1);
               ECFieldElement t = curve.getA().multiply(z1Sq).add(l1Sq).add(l1z1);
               ECFieldElement l2Plus1 = l2.addOne();
               ECFieldElement a = curve.getA().add(l2Plus1).multiply(z1Sq).add(l1Sq).multiplyPlusProduct(t, x1Sq, z1Sq);
               ECFieldElement x2z1Sq = x2.multiply(z1Sq);
               // b is zero exactly when x2·Z1² equals t, that is when the affine x of 2·this,
               // t²/(t·Z1²) = t/Z1², equals x2.
               ECFieldElement b = x2z1Sq.add(t).square();
               if (b.isZero()) {
                  // Same x: a zero a means 2·this equals point, so the sum is 2·point; otherwise
                  // the two are negatives and cancel to infinity.
                  return a.isZero() ? point.twice() : curve.getInfinity();
               } else if (a.isZero()) {
                  // A zero a with non-zero b makes X3 = a²·x2·Z1² zero, so the result is the x = 0
                  // point with y = sqrt(b).
                  return new BinaryCurvePoint(curve, a, curve.getB().sqrt(), this.withCompression);
               } else {
                  ECFieldElement x3 = a.square().multiply(x2z1Sq);
                  ECFieldElement z3 = a.multiply(b).multiply(z1Sq);
                  ECFieldElement l3 = a.add(b).square().multiplyPlusProduct(t, l2Plus1, z3);
                  return new BinaryCurvePoint(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
               }
            } else {
               return this.twice().add(point);
            }
         }
      }
   }

   /**
    * Adds two points after scaling each side by the other's Z: a = L1·Z2 + L2·Z1 and b = X1·Z2 +
    * X2·Z1 compare lambdas and x values on a common denominator. The result has X3 =
    * a²·X1·Z2·X2·Z1, Z3 = a·b²·Z1·Z2, and L3 from those products.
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
         // With this at x = 0, two x = 0 operands are the same self-negating point and sum to
         // infinity; otherwise the operands swap so the x = 0 point arrives as the argument, which
         // the affine branch below handles.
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
               // x1 now holds X1·Z2; the L3 step below reads the unscaled l1 and z1, not x1.
               x1 = x1.multiply(z2);
               s1 = l1.multiply(z2);
            } else {
               s1 = l1;
            }

            ECFieldElement a = s1.add(s2);
            ECFieldElement b = x1.add(u2);
            // Equal x values: a zero a means the points are equal, so the sum is the double; a
            // non-zero a means they are negatives.
            if (b.isZero()) {
               return a.isZero() ? this.twice() : curve.getInfinity();
            } else {
               ECFieldElement x3;
               ECFieldElement z3;
               ECFieldElement l3;
               // The argument is the x = 0 point, whose y field is plain y rather than lambda, so
               // this point is normalized to affine (x1, y1) and the chord slope is taken
               // directly: λ = (y1 + y2)/x1, x3 = λ² + λ + x1 + a.
               if (x2.isZero()) {
                  ECPoint normalized = this.normalize();
                  ECFieldElement px = normalized.getXCoord();
                  ECFieldElement py = normalized.getYCoord();
                  ECFieldElement lambda = py.add(l2).divide(px);
                  x3 = lambda.square().add(lambda).add(px).add(curve.getA());
                  // An x3 of zero means the sum is the x = 0 point, returned in plain form with y
                  // = sqrt(b).
                  if (x3.isZero()) {
                     return new BinaryCurvePoint(curve, x3, curve.getB().sqrt(), this.withCompression);
                  }

                  // Computes affine y3 = λ(x1 + x3) + x3 + y1 and stores it as lambda L3 = y3/x3 +
                  // x3, which getYCoord undoes: with Z = 1, (L3 + x3)·x3 = y3.
                  l3 = lambda.multiply(px.add(x3)).add(x3).add(py).divide(x3).add(x3);
                  // The affine branch yields Z = 1.
                  z3 = curve.fromBigInteger(ECConstants.ONE);
               } else {
                  ECFieldElement bSq = b.square();
                  ECFieldElement au1 = a.multiply(x1);
                  ECFieldElement au2 = a.multiply(u2);
                  x3 = au1.multiply(au2);
                  // Same x = 0 result as in the affine branch.
                  if (x3.isZero()) {
                     return new BinaryCurvePoint(curve, x3, curve.getB().sqrt(), this.withCompression);
                  }

                  ECFieldElement abz2 = a.multiply(bSq);
                  if (!z2IsOne) {
                     // abz2 becomes a·b²·Z2; Z3 below multiplies in Z1 as well when it is not one.
                     abz2 = abz2.multiply(z2);
                  }

                  l3 = au2.add(bSq).squarePlusProduct(abz2, l1.add(z1));
                  z3 = !z1IsOne ? abz2.multiply(z1) : abz2;
               }

               return new BinaryCurvePoint(curve, x3, l3, new ECFieldElement[]{z3}, this.withCompression);
            }
         }
      }
   }

   /**
    * Makes a copy with no curve from the affine coordinates, through the two-argument constructor.
    */
   @Override
   protected ECPoint detach() {
      return new BinaryCurvePoint((ECCurve)null, this.getAffineXCoord(), this.getAffineYCoord());
   }

   /**
    * Always false for the x = 0 point; otherwise true exactly when the low bits of raw L and raw X
    * differ.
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
    * Infinity and the x = 0 point hold plain y and return it as stored. Otherwise y comes from
    * lambda as (L + X)·X, divided once by Z when Z is not one; for Z = 1 that is the affine y = (L
    * + x)·x.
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
    * Keeps X and Z and adds Z to L; with Z = 1 that gives L + 1, the lambda of the negative (x, x
    * + y), since x + (x + y)/x = L + 1. Infinity and the x = 0 point return themselves.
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
            return new BinaryCurvePoint(this.curve, x1, l1.add(z1), new ECFieldElement[]{z1}, this.withCompression);
         }
      }
   }
}
