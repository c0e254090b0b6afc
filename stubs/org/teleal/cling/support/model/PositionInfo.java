/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.model;

/** Where a renderer is in its track; the counters are not implemented. */
public class PositionInfo {
    private final long track;
    private final String trackDuration;
    private String trackMetaData = "NOT_IMPLEMENTED";
    private final String trackURI;
    private final String relTime;
    private final String absTime;

    public PositionInfo() {
        this(0, "00:00:00", "", "00:00:00", "00:00:00");
    }

    public PositionInfo(long track, String trackMetaData, String trackURI) {
        this(track, "00:00:00", trackURI, "00:00:00", "00:00:00");
        this.trackMetaData = trackMetaData;
    }

    public PositionInfo(long track, String trackDuration, String trackURI, String relTime, String absTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    /** As jUPnP's type, which GetPositionInfo's output takes. */
    public org.jupnp.model.types.UnsignedIntegerFourBytes getTrack() {
        return new org.jupnp.model.types.UnsignedIntegerFourBytes(track);
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }

    public int getRelCount() {
        return Integer.MAX_VALUE;
    }

    public int getAbsCount() {
        return Integer.MAX_VALUE;
    }
}
