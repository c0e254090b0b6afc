/*
 * Transfer item for one received file or folder, with public name, path, full path, folder and
 * finished flags and a time stamp. Equality compares id, count, length, fullPath and path. The
 * hash uses only path and fullPath, which are both equality fields, so equal items hash alike.
 * Retry is always allowed.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ReceiveItem extends TransferItem {
    public String name;
    public String path;
    public boolean isFolder;
    public String fullPath;//文件全路径
    public boolean finished;
    public long timeStamp = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The exact class is compared, so subclasses never equal a ReceiveItem.
        if (o == null || ReceiveItem.class != o.getClass()) return false;

        ReceiveItem that = (ReceiveItem) o;
        // TextUtils.equals treats two nulls as equal, so items that lack an id or paths can still
        // match each other.
        return TextUtils.equals(id, that.id) && count == that.count && length == that.length && TextUtils
                .equals(fullPath, that.fullPath) && TextUtils.equals(path, that.path);
    }

    @Override
    public boolean canRetry() {
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (fullPath != null ? fullPath.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ItemTransferReceive{" +
                "path='" + path + '\'' +
                "fullPath='" + fullPath + '\'' +
                ", id='" + id + '\'' +
                ", length=" + length +
                ", count=" + count +
                ", sucCount=" + successCount +
                '}';
    }
}
