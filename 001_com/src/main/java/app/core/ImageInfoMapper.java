package app.core;

import com.fenlerex.screen.recorder.provider.entity.ImageInfo;
import com.fenlerex.screen.recorder.provider.entity.MediaEntity;

import java.io.File;

/**
 * Turns a media record of the recorder's picture folders into the gallery's ImageInfo. Its type
 * is the folder it lies in: the GIF folders, the edit folders, else a screenshot (ORIGIN).
 */
public class ImageInfoMapper {

    public static ImageInfo toImageInfo(MediaEntity entity) {
        ImageInfo info = new ImageInfo();
        info.setPath(entity.getPath());
        info.setCreateTime(entity.getCreateTime());
        String folder = new File(entity.getPath()).getParent();
        if (StoragePaths.RecordMasterPaths.getGifPaths().contains(folder)) {
            info.setType(ImageInfo.Type.GIF);
        } else if (StoragePaths.RecordMasterPaths.getEditPaths().contains(folder)) {
            info.setType(ImageInfo.Type.EDIT);
        } else {
            info.setType(ImageInfo.Type.ORIGIN);
        }
        return info;
    }
}
