/*
 * Holds one timeline clip's media data and trim range, and works out how long the clip plays.
 */
package app.core;

public class TimelineItem {
    public long id;
    public String type;          // 媒体类型，如 "image"、"video"
    public String path;
    public long durationMs;     // 原始时长
    public long trimStart;      // 裁剪起始时间
    public long trimEnd;        // 裁剪结束时间
    public int width;
    public int height;
    public int rotation;

    /**
     * 获取显示时长
     */
    public long getDisplayDuration() {
        if ("video".equals(type)) {
            // Equal trim bounds mean no trim is set: start 0 and end 0 give durationMs, while
            // start 2000 and end 7000 give 5000.
            return (this.trimEnd == this.trimStart)
                    ? this.durationMs
                    : (this.trimEnd - this.trimStart);
        } else if ("image".equals(type)) {
            return this.durationMs;
        } else {
            // 其他类型素材没有时长
            return 0;
        }
    }

    /**
     * 设置原始时长；视频未设置裁剪范围时同时设置裁剪结束时间
     */
    public void setDuration(long durationMs) {
        // type must be set first, because only a video with equal trim bounds gets trimEnd filled:
        // bounds (0, 0) with duration 8000 become (0, 8000).
        if ("video".equals(type) && this.trimEnd == this.trimStart) {
            this.trimEnd = durationMs;
        }
        this.durationMs = durationMs;
    }

    /**
     * 设置裁剪范围
     */
    public void setTrimRange(long trimStart, long trimEnd) {
        // The bounds are not ordered, so (1000, 500) gives a video a display duration of -500.
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }
}
