/*
 * Caption span with start and end times in milliseconds. The two handle tests report whether a
 * time lies within handleWidth milliseconds inside either end, which the touch code treats as a
 * grab for resizing.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

public class CaptionPiece extends Piece {
    /* 默认的可触控区间 */
    public static int defaultHandleWidth = 500;
    private int handleWidth = defaultHandleWidth;

    public CaptionPiece(long pieceId, long startTime, long endTime) {
        // 初始化一个新的 Piece
        this.pieceId = pieceId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public long getPieceId() {
        return pieceId;
    }

    public boolean isInLeftHandle(long timeMs) {
        return timeMs >= startTime && timeMs <= startTime + handleWidth;
    }

    public boolean isInRightHandle(long timeMs) {
        return timeMs >= endTime - handleWidth && timeMs <= endTime;
    }
}
