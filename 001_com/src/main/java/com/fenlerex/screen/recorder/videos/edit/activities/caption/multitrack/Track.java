/*
 * Holds the caption pieces of one track in insertion order, together with the track duration in
 * milliseconds. The free-space queries scan every piece. hasRoomAt and addPieceAt look for the
 * nearest piece start after a time. getGapBounds finds the space between a piece's neighbours,
 * which updatePieceBounds uses to clamp new times. getPieces returns the list field itself, which
 * the touch code walks while editing piece times in place.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.util.Pair;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Track is a list of pieces.
 */
public class Track {
    private List<CaptionPiece> pieces = new ArrayList<>();
    private long duration;

    /**
     * 增加 Piece，注意要外部处理重复情况。
     */
    public void addPiece(CaptionPiece piece) {
        RecorderLog.logInfo("Track", "addPiece:" + piece);
        pieces.add(piece);
    }

    /**
     * Returns false when the time lies inside a piece (end excluded) or when less than 1000 ms
     * remain before the next piece start or the track end. Example: duration 10000 and one piece
     * 3000..5000 give false at 2500 (only 500 ms) and true at 1000.
     */
    public boolean hasRoomAt(long points) {
        // 这里给一个预留空位，最少给 1s 的空位
        long br = duration;
        for (CaptionPiece p : pieces) {
            if (points >= p.startTime && points < p.endTime) {
                return false;
            }
            if (points > p.endTime) {
                continue;
            }
            if (points < p.startTime) {
                br = Math.min(br, p.startTime);
            }
        }
        if ((br - points) < 1000) return false;
        return true;
    }

    /**
     * 根据 id 查询当前 Piece 的位置空隙。
     */
    public Pair<Long, Long> getGapBounds(long pieceId) {
        // Bounds are the latest end among pieces ending at or before this piece and the earliest
        // start among pieces starting at or after its end. They default to 0 and duration; an
        // unknown id gives null.
        List<Piece> temp = new ArrayList<>(pieces);
        Piece cur = getPieceById(pieceId);
        if (cur == null) {
            return null;
        }
        long min = 0, max = duration;
        Collections.sort(temp);
        for (Piece p : temp) {
            if (p.endTime <= cur.startTime) {
                min = Math.max(min, p.endTime);
            }
            if (p.startTime >= cur.endTime) {
                max = Math.min(max, p.startTime);
            }
        }
        // 此处计算当前 Piece 左右可以容纳的空间
        return new Pair<>(min, max);
    }

    public CaptionPiece getPieceById(long pieceId) {
        Piece t = null;
        for (CaptionPiece p : pieces) {
            if (p.pieceId == pieceId) {
                t = p;
                break;
            }
        }
        return (CaptionPiece) t;
    }

    public long getDuration() {
        return duration;
    }

    public CaptionPiece findPieceById(long pieceId) {
        for (CaptionPiece p : pieces) {
            if (p.pieceId == pieceId) {
                return p;
            }
        }
        return null;
    }

    public Piece getPieceAt(long timeMs) {
        for (CaptionPiece p : pieces) {
            if (timeMs >= p.startTime && timeMs < p.endTime) {
                return p;
            }
        }
        return null;
    }

    public List<CaptionPiece> getPieces() {
        return pieces;
    }

    /**
     * Returns null when the time is inside a piece. Otherwise the new piece lasts 2000 ms, or
     * stops at the next piece start or the track end if that is nearer. Example: piece 3000..5000
     * and timeMs 2000 give a new piece 2000..3000.
     */
    public Piece addPieceAt(long timeMs, long id) {
        // 以及计算已存在的Piece，防止超出可预留的空间
        long br = duration;
        for (Piece p : pieces) {
            if (timeMs >= p.startTime && timeMs < p.endTime) {
                return null;
            }
            if (timeMs > p.endTime) {
                continue;
            }
            if (timeMs < p.startTime) {
                br = Math.min(br, p.startTime);
            }
        }
        CaptionPiece piece;
        if ((br - timeMs) >= 2000) {
            // 默认 2秒
            piece = new CaptionPiece(id, timeMs, timeMs + 2000);
        } else {
            piece = new CaptionPiece(id, timeMs, br);
        }
        addPiece(piece);
        return piece;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Clamps the requested times into the piece's gap and writes them; returns false only when the
     * id is not found.
     */
    public boolean updatePieceBounds(long pieceId, long newStartTime, long newEndTime) {
        Pair<Long, Long> gap = getGapBounds(pieceId);
        if (gap == null) {
            return false;
        }
        if (newStartTime < gap.first) {
            newStartTime = gap.first;
        }
        if (newEndTime > gap.second) {
            newEndTime = gap.second;
        }
        Piece piece = getPieceById(pieceId);
        piece.startTime = newStartTime;
        piece.endTime = newEndTime;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (Piece p : pieces) {
            sb.append(p);
            sb.append("\n");
        }
        sb.append("}");
        return sb.toString();
    }
}
