/*
 * Base state for one item on the multi-track bar: an id, a row index, start and end times in
 * milliseconds, and a label. The track and touch code in this package read and write these fields
 * directly. Sorting orders pieces by ascending start time.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import androidx.annotation.NonNull;

/**
 * A piece represent any row item on Multi-track Bar.
 */
public abstract class Piece implements Comparable<Piece> {
    protected long pieceId;
    /**
     * 所在的 row
     */
    protected int row;
    protected long startTime;
    protected long endTime;
    protected String label;

    @Override
    public int compareTo(@NonNull Piece o) {
        return (int) (startTime - o.startTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPieceId() {
        return pieceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLabel() {
        return label;
    }

    public int getRow() {
        return row;
    }

    public boolean contains(long timeMs) {
        // Both ends are inclusive, whereas Track.getPieceAt treats endTime as outside the piece.
        return timeMs >= startTime && timeMs <= endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public String toString() {
        return startTime + "-" + endTime;
    }
}
