package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Captions on a track of the caption bar: where a new caption fits, how long it is, and how far its edges may move. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Test
    public void newCaptionTakesTwoSecondsOrTheGapBeforeTheNext() {
        Track track = new Track();
        track.setDuration(10000);
        Piece first = track.addPieceAt(1000, 2);
        assertEquals(1000, first.getStartTime());
        assertEquals(3000, first.getEndTime());
        track.addPiece(new CaptionPiece(3, 7200, 9000));
        Piece second = track.addPieceAt(6000, 4);
        assertEquals(7200, second.getEndTime());
        // inside a caption, or less than a second before the next one or the end, there is no room
        assertNull(track.addPieceAt(2000, 5));
        assertFalse(track.hasRoomAt(9200));
        assertTrue(track.hasRoomAt(3000));
    }

    @Test
    public void movedEdgesStayInsideTheNeighboursGap() {
        Track track = new Track();
        track.setDuration(10000);
        track.addPiece(new CaptionPiece(2, 0, 2000));
        track.addPiece(new CaptionPiece(3, 4000, 5000));
        track.addPiece(new CaptionPiece(4, 8000, 9000));
        assertTrue(track.updatePieceBounds(3, 1000, 9500));
        Piece moved = track.getPieceById(3);
        assertEquals(2000, moved.getStartTime());
        assertEquals(8000, moved.getEndTime());
        assertFalse(track.updatePieceBounds(99, 0, 1000));
    }
}
