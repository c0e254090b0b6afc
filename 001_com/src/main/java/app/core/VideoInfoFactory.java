/*
 * Builds a VideoInfo from a file path through MediaStoreQuery, or directly from a MediaEntity. It
 * copies the entity's fields and sorts the video into a class by the name of its parent folder.
 * Either path returns null when no entity is found or the file no longer exists on disk.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import com.fenlerex.screen.recorder.provider.entity.VideoInfo;

import java.io.File;

public class VideoInfoFactory {

    /**
     * Returns null when the query finds no entity for the file.
     */
    @Nullable
    public static VideoInfo createFromPath(Context context, String path) {
        File file = new File(path);
        MediaEntity entity = MediaStoreQuery.createDetailedMediaItem(context, file);
        if (entity == null) {
            return null;
        }
        return createFromEntity(entity);
    }

    @Nullable
    public static VideoInfo createFromEntity(@NonNull MediaEntity entity) {
        String path = entity.getPath();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        // The title is the name up to the last dot: "clip.v2.mp4" gives "clip.v2", and a name
        // without a dot is kept whole.
        String fileTitle = name.substring(0, Math.min(name.length(), dotIndex < 0 ? name.length() : dotIndex));
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(path);
        videoInfo.setFileName(name);
        videoInfo.setFileTitle(fileTitle);
        videoInfo.setDurationMs(entity.getDurationMs());
        // The size is read from the file on disk rather than from the entity.
        videoInfo.setFileSize(file.length());
        videoInfo.setCreateTime(entity.getCreateTime());
        videoInfo.setWatermark(entity.isWatermark());
        videoInfo.setRepaired(false);
        File parent = file.getParentFile();
        String subFolder = parent == null ? "" : parent.getName();
        videoInfo.setBusinessAttribute(entity.getBusinessAttribute());
        videoInfo.setAdSetId(entity.getAdSetId());
        videoInfo.setAdId(entity.getAdId());
        videoInfo.setAdName(entity.getAdName());
        videoInfo.setAdDesc(entity.getAdDesc());
        videoInfo.setSubmittedPromoteUrl(entity.isSubmittedPromoteUrl());
        // The separator is prefixed to the folder name, so matching depends on it being "/".
        // ESedited and Repaired both give class 1, and Repaired also sets the repaired flag;
        // VideoEdit gives 2. Any other folder, or no parent, leaves the class unset.
        if (TextUtils.equals(File.separator + subFolder, "/ESedited")) {
            videoInfo.setClassify(1);
        } else if (TextUtils.equals(File.separator + subFolder, "/VideoEdit")) {
            videoInfo.setClassify(2);
        } else if (TextUtils.equals(File.separator + subFolder, "/Repaired")) {
            videoInfo.setClassify(1);
            videoInfo.setRepaired(true);
        } else {
            TextUtils.equals(File.separator + subFolder, "/ProductionVideo");
        }
        return videoInfo;
    }
}
