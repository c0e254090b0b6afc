/*
 * Estimates frames per second since the first recorded frame and checks whether one more frame
 * would exceed rateLimit.
 */
package app.core;

public class FrameRateController {
    private long count = 0;
    private long lastStartTimeUs = -1;
    private int rateLimit;

    public FrameRateController(int rateLimit) {
        this.rateLimit = rateLimit;
    }

    private int getCurrentRate(long estimatedCount, long lastTimeUs) {
        // Example: 30 frames recorded from time 0, asked at 1,000,000 us: 31 * 1,000,000 /
        // 1,000,000 = 31 > 30, so the limit is exceeded.
        return (lastStartTimeUs != -1 && lastTimeUs > lastStartTimeUs) ?
                (int) ((estimatedCount * 1000000) / (lastTimeUs - lastStartTimeUs)) : 0;
    }

    public boolean exceedsLimit(long lastTimeUs) {
        return getCurrentRate(count + 1, lastTimeUs) > rateLimit;
    }

    public void recordFrame(long lastTimeUs) {
        if (lastStartTimeUs == -1) {
            lastStartTimeUs = lastTimeUs;
        }
        ++count;
    }
}
