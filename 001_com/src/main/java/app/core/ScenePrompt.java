/*
 * Scene queue that, on going idle, listens for newly created files in ScanResultStore. For each
 * created file it refreshes the feature check time when due, copies the file's path, group,
 * category, log-path flag and size into every scene as parameters, records the size, and runs the
 * scenes.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.Logger;

import java.util.Date;

public class ScenePrompt extends SceneQueue {

    public ScenePrompt(int queueSize) {
        super(queueSize);
    }

    private void uploadStats() {
        ScanResultStore store = ScanResultStore.getInstance();
        store.addListener(new FileLogListener() {
            @Override
            public void onFileCreated(FileEntity entity) {
                long last = FeatureSettings.getInstance().getLastCheckTime();
                long now = new Date().getTime();
                long _1h = 1 * 60 * 60 * 1000;
                long _30min = 30 * 60 * 1000;
                // The threshold is 3,600,000 ms plus up to 1,800,000 ms at random. With
                // Math.random() at 0.5 it is 75 minutes, so a last check 70 minutes ago is not
                // refreshed.
                long tt = _1h + (long)(Math.random() * _30min);            //1小时加上最多30分钟的随机间隔
                if (now - last >= tt) {
                    FeatureSettings.getInstance().refreshCheckTime();
                }


                // The check-time refresh above runs before this test, so even a null entity or an
                // empty path can trigger it.
                if(entity == null || TextUtils.isEmpty(entity.getPath())) {
                    return;
                }

                final String path = entity.getPath();
                final String groupName = entity.getGroupName();
                final int category = entity.getCategory();
                final long size = entity.getSize();

                Logger.d("=========" + path + ",   " + groupName);

                synchronized (LOCK) {
                    for(AbstractSceneUnlocker scene : scenes) {
                        scene.putParam("path", path);
                        // A null group name is not passed, unlike the other parameters.
                        if(groupName != null) {
                            scene.putParam("groupName", groupName);
                        }
                        scene.putParam("category", category);
                        scene.putParam("isLogPath", entity.isLogPath());
                        scene.putParam("size", size);
                    }
                }

                AppSizeLogger.getInstance().recordFileSize(entity);
                runScenes();
            }

            @Override
            public void onFileModified(FileEntity entity) {

            }
        });
    }


    @Override
    public void onIdle() {
        super.onIdle();
        uploadStats();
    }

}
