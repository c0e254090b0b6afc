/*
 * KeySpec that carries a version number, two short matrices and a short permutation array, all
 * returned as given by the getters.
 */
package app.core;

import java.security.spec.KeySpec;

public class MatrixKeySpec implements KeySpec {
    private short [] permutation;
    private short[][] matrixS;
    private short[][] matrixT;
    private int version;

    public MatrixKeySpec(int version, short[][] matrixS, short[][] matrixT,
                             short[] permutation ) {
        // Arrays are kept by reference, so later changes by the caller show through the getters.
        this.version = version;
        this.matrixS = matrixS;
        this.matrixT = matrixT;
        this.permutation = permutation;
    }

    public short[][] getMatrixS() {
        return matrixS;
    }

    public short [] getPermutation() {
        return permutation;
    }

    public short[][] getMatrixT() {
        return matrixT;
    }

    public int getVersion() {
        return version;
    }
}
