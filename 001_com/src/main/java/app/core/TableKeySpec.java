/*
 * KeySpec that only carries key material: two sets of short tables, each with its own short key,
 * an int index array and an array of KeyLayer rounds. The constructor stores each array as passed
 * and every getter returns that same reference, so nothing is copied or checked.
 */
package app.core;

import java.security.spec.KeySpec;

public class TableKeySpec implements KeySpec {

    private short[][] primaryTables;
    private short[] primaryKey;
    private short[][] secondaryTables;
    private short[] secondaryKey;
    private int[] indices;
    private KeyLayer[] rounds;

    public TableKeySpec(short[][] primaryTables, short[] primaryKey, short[][] secondaryTables,
                        short[] secondaryKey, int[] indices, KeyLayer[] rounds) {
        this.primaryTables = primaryTables;
        this.primaryKey = primaryKey;
        this.secondaryTables = secondaryTables;
        this.secondaryKey = secondaryKey;
        this.indices = indices;
        this.rounds = rounds;
    }

    public short[] getPrimaryKey() {
        return primaryKey;
    }

    public short[] getSecondaryKey() {
        return secondaryKey;
    }

    public short[][] getPrimaryTables() {
        return primaryTables;
    }

    public short[][] getSecondaryTables() {
        return secondaryTables;
    }

    public KeyLayer[] getRounds() {
        return rounds;
    }

    public int[] getIndices() {
        return indices;
    }
}
