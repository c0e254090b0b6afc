/*
 * Takes a video Uri from its intent and opens the video editor on it when storage permission is
 * granted and confirmed in settings. Otherwise it starts the splash screen with a follow-up intent
 * aimed back at this activity with the same Uri. Either way it finishes at once and shows nothing
 * itself.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.esclasses.ESNoDisplayActivity;
import com.pelvorix.android.util.PathUtils2;
import com.zenberix.runtime.PermissionUtils;

/**
 * 视频编辑器代理：视频编辑器启动依赖权限，启动视频编辑器前进行权限处理
 */
public class VideoEditProxyActivity extends ESNoDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Uri there is nothing to edit, so the activity closes right away.
        Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }

        // Both checks must pass; a granted permission whose confirmation flag is unset still takes
        // the splash route.
        if (PermissionUtils.hasStoragePermissions(this) && AppSettings.getInstance().isPermissionConfirmed()) {
            try {
                String videoPath = PathUtils2.getPathFromUri(VideoEditProxyActivity.this, data);
                // An empty or null path from the resolver skips the editor without any message.
                if (!TextUtils.isEmpty(videoPath)) {
                    VideoEditorHelper.editVideo(VideoEditProxyActivity.this, videoPath);
                }
            } catch (SecurityException exp) {
                //捕获异常
            }
        } else {
            // key_from marks the permission case, and key_next_intent carries a fresh intent for
            // this activity holding the original Uri.
            Intent intent = new Intent(this, NewSplashActivity.class);
            intent.putExtra("key_from", "key_permission");
            Intent nextIntent = new Intent(this, VideoEditProxyActivity.class);
            nextIntent.setData(data);
            intent.putExtra("key_next_intent", nextIntent);
            startActivityForResult(intent, 4148);
        }
        // Runs in both branches, so this activity never stays on screen after onCreate.
        finish();
    }
}
