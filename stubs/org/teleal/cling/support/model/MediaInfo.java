/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.model;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** The media a renderer was given; a next URI and recording are not implemented. */
public class MediaInfo {
    private final String currentURI;
    private final String currentURIMetaData;
    private final UnsignedIntegerFourBytes numberOfTracks;
    private final String mediaDuration;
    private final StorageMedium playMedium;

    public MediaInfo() {
        this(null, "", new UnsignedIntegerFourBytes(0), "00:00:00", StorageMedium.NETWORK);
    }

    public MediaInfo(String currentURI, String currentURIMetaData, UnsignedIntegerFourBytes numberOfTracks, String mediaDuration,
            StorageMedium playMedium) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.numberOfTracks = numberOfTracks;
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    /** As jUPnP's type, which GetMediaInfo's output takes. */
    public org.jupnp.model.types.UnsignedIntegerFourBytes getNumberOfTracks() {
        return new org.jupnp.model.types.UnsignedIntegerFourBytes(numberOfTracks.getValue());
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public StorageMedium getPlayMedium() {
        return playMedium;
    }

    public String getNextURI() {
        return "NOT_IMPLEMENTED";
    }

    public String getNextURIMetaData() {
        return "NOT_IMPLEMENTED";
    }

    public String getRecordMedium() {
        return "NOT_IMPLEMENTED";
    }

    public String getWriteStatus() {
        return "NOT_IMPLEMENTED";
    }
}
