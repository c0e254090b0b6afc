package app.core;

/**
 * What MP4Parser reads from an MP4's moov box: the movie length and the first video track's
 * timing tables. Times are in microseconds.
 */
public class MovieInfo {
    public long duration;
    /** null when the file has no video track */
    public Track videoTrack;
    public TrackInfo trackInfo;

    public static class Track {
        /** units per second of the track's own times */
        public int timescale;
        /** decode time of every sample */
        public long[] sampleTimes;
        /** times of the key frames; null when every sample is one */
        public long[] syncSampleTimes;
    }

    public static class TrackInfo {
        /** average bits per second of the video samples */
        public int bitrate;
        /** track length in its timescale's units */
        public long duration;
    }
}
