package com.fenlerex.screen.recorder.videos.edit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.preview.VideoEditPreviewPlayer;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.EventTracker;

import app.core.StringIds;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

/**
 * Full-screen preview of a video as its edit will be saved: the named renders and the timeline
 * flags (2 trim, 4 removed middle, 8 speed, 16 intro/outro) play the given project state. Opened
 * to confirm, its Save returns RESULT_OK to the tool that opened it, which then applies the edit;
 * read-only, it has no Save.
 */
public class VideoEditPreviewActivity extends BaseActivity {

    /** The project state to play; it is no parcel, so it is handed over here, as ProjectHolder does. */
    private static VideoEditPlayerInfo pendingInfo;

    private VideoEditPreviewPlayer player;

    public static void launchWithConfirm(Activity activity, VideoEditPlayerInfo info, String[] renders,
                                         int requestCode, String key, int timeFlags) {
        launch(activity, info, renders, requestCode, 0, key, timeFlags, true);
    }

    public static void launchReadOnly(Activity activity, VideoEditPlayerInfo info, String[] renders,
                                      int requestCode, int progress, String key, int timeFlags) {
        launch(activity, info, renders, requestCode, progress, key, timeFlags, false);
    }

    private static void launch(Activity activity, VideoEditPlayerInfo info, String[] renders, int requestCode,
                               int progress, String key, int timeFlags, boolean confirm) {
        pendingInfo = info;
        Intent intent = new Intent(activity, VideoEditPreviewActivity.class);
        intent.putExtra("extra_video_path", activity.getIntent().getStringExtra("extra_video_path"));
        intent.putExtra("extra_renders", renders);
        intent.putExtra("extra_progress", progress);
        intent.putExtra("extra_key", key);
        intent.putExtra("extra_time_flags", timeFlags);
        intent.putExtra("extra_confirm", confirm);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String path = intent.getStringExtra("extra_video_path");
        if (pendingInfo == null || TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        final String key = intent.getStringExtra("extra_key");
        final int progress = intent.getIntExtra("extra_progress", 0);
        setContentView(R.layout.durec_video_edit_preivew);
        player = (VideoEditPreviewPlayer) findViewById(ViewIds.durec_video_edit_preview_player);
        player.setTimeRenderFlags(intent.getIntExtra("extra_time_flags", 0));
        player.enableRenders(intent.getStringArrayExtra("extra_renders"));
        player.setVideoEditPlayerInfo(pendingInfo);
        player.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (intent.getBooleanExtra("extra_confirm", false)) {
            player.setSaveButtonText(StringIds.durec_common_save);
            player.setOnSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.logEvent("video_edit_preview", key + "_save");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            player.setSaveButtonVisibility(View.GONE);
        }
        player.addPreparedListener(new ExoMediaPlayer.PreparedListener() {
            @Override
            public void onPrepared(ExoMediaPlayer mp) {
                if (progress > 0) {
                    player.seekSections(progress);
                }
                player.playSections();
            }
        });
        player.setVideoPath(path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pauseAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    @Override
    public String getPageName() {
        return "videoEditPreview";
    }
}
