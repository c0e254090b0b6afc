/*
 * Runs a VideoDecoder beside the speed editor, but only on devices whose lower-cased model string
 * contains both "mi" and "5". On any other device the engine stays null and both methods do
 * nothing. applySpeedAdaption always stops the running decode first. It then restarts the decode
 * on the path only when there are speed items and the player has time flag 8.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import android.os.Build;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import app.core.VideoDecoder;
import app.core.VideoEditPlayerInfo;

/**
 * MI5A加速stutter适配
 */
public class MiSpeedAdapter {
    private VideoDecoder engine;

    public MiSpeedAdapter() {
        if (isMi5Device()) {
            engine = new VideoDecoder();
        }
    }

    private static boolean isMi5Device() {
        String model = Build.MODEL.toLowerCase();
        // Both checks are substring matches, so "mi 5a" and "redmi 5" both qualify.
        return model.contains("mi") && model.contains("5");
    }

    public void applySpeedAdaption(String path, VideoEditPlayerInfo info, VideoRenderPlayer player) {
        if (engine == null) {
            return;
        }
        engine.stop();
        if (info == null || info.speedInfo == null || info.speedInfo.speeds == null ||
                info.speedInfo.speeds.isEmpty() || player == null ||
                !player.hasTimeFlag(8)) {
            return;
        }

        RecorderLog.logInfo("mi5a", "start MI5 speed adaption");

        engine.setDataSourcePath(path);
        engine.start();
    }

    public void release() {
        if (engine != null) {
            engine.stop();
        }
    }
}
