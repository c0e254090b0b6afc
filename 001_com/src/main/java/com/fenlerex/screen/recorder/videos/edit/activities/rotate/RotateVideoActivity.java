package com.fenlerex.screen.recorder.videos.edit.activities.rotate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.pelvorix.android.pop.R;

import app.core.ProjectHolder;
import app.core.StringIds;
import app.core.VideoEditPlayerInfo;

/**
 * The editor's rotate tool: each tap on the rotate button turns the video a quarter turn
 * clockwise in the preview; saving writes the angle into the project's rotation.
 */
public class RotateVideoActivity extends VideoEditWithPlayerActivity {

    private static final String[] RENDERS = {"CropRender", "RotateRender"};

    private VideoEditPlayerInfo project;
    private int rotation;

    public static void start(Context context, String srcVideoPath) {
        Intent intent = new Intent(context, RotateVideoActivity.class);
        intent.putExtra("extra_video_path", srcVideoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        inflateToolContent(R.layout.durec_video_edit_rotate_video_layout);
        project = ProjectHolder.get();
        rotation = project.rotationInfo != null ? project.rotationInfo.rotation : 0;
        findViewById(R.id.durec_rotate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotation = (rotation + 90) % 360;
                getPlayer().setVideoRotation(rotation);
            }
        });
    }

    @Override
    public String getPageName() {
        return "rotateVideo";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_common_rotate;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected boolean shouldConfirmExit() {
        int saved = project != null && project.rotationInfo != null ? project.rotationInfo.rotation : 0;
        return project != null && rotation != saved;
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(RENDERS);
    }

    @Override
    protected void saveVideo() {
        if (shouldConfirmExit()) {
            if (project.rotationInfo == null) {
                project.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
            }
            project.rotationInfo.rotation = rotation;
            ProjectHolder.save(project);
        }
        finish();
    }
}
