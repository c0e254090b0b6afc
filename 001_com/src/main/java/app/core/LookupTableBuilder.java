/*
 * Builds a bit matrix from a finite field and a generator polynomial, with one column per field
 * element. b[y][x] is x to the power y times the inverse of the generator's value at x. g[y][x]
 * sums b[z][x] times generator coefficient checkLen + z − y for z up to y. Each g row is spread
 * into degree bit rows.
 */
package app.core;

import java.lang.reflect.Array;

public final class LookupTableBuilder {
    public static BinaryMatrix build(GaloisField field, GaloisPolynomial generator) {
        int degree = field.getDegree();
        int elementCount = 1 << degree;
        int checkLen = generator.getDegree();
        // Arrays from Array.newInstance start at zero, which the running sums into g depend on.
        int[][] g = (int[][]) Array.newInstance(Integer.TYPE, new int[]{checkLen, elementCount});
        int[][] b = (int[][]) Array.newInstance(Integer.TYPE, new int[]{checkLen, elementCount});
        for (int x = 0; x < elementCount; x++) {
            b[0][x] = field.inverse(generator.evaluateAt(x));
        }
        for (int y = 1; y < checkLen; y++) {
            for (int x2 = 0; x2 < elementCount; x2++) {
                b[y][x2] = field.multiply(b[y - 1][x2], x2);
            }
        }
        for (int y2 = 0; y2 < checkLen; y2++) {
            for (int x3 = 0; x3 < elementCount; x3++) {
                for (int z = 0; z <= y2; z++) {
                    g[y2][x3] = field.add(g[y2][x3], field.multiply(b[z][x3], generator.getCoefficient(checkLen + z - y2)));
                }
            }
        }
        int rows = checkLen * degree;
        int words = (elementCount + 31) >>> 5;
        int[][] mat = (int[][]) Array.newInstance(Integer.TYPE, new int[]{rows, words});
        // Spread the bits of every field element over 'degree' rows, one column per element
        for (int col = 0; col < elementCount; col++) {
            int word = col >>> 5;
            int mask = 1 << (col & 31);
            for (int row = 0; row < checkLen; row++) {
                int value = g[row][col];
                for (int bit = 0; bit < degree; bit++) {
                    if (((value >>> bit) & 1) != 0) {
                        // Bit 0 of an entry lands in the last row of its group: with degree 4 and
                        // row 0, bit 0 goes to row 3 and bit 3 to row 0. Columns are packed 32 per
                        // word, so column 37 sets bit 5 of word 1.
                        int target = (row + 1) * degree - bit - 1;
                        mat[target][word] ^= mask;
                    }
                }
            }
        }
        return new BinaryMatrix(elementCount, mat);
    }
}
