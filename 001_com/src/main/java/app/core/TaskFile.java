/*
 * Presents a Task as a file object. Its name comes from the task's "title" param. Its path is a
 * DownloadTask's non-blank target path, or otherwise the "target" param, with an empty string when
 * blank. The task is also stored as the "task" extra, and the display path is the same as the
 * path.
 */
package app.core;

import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.BaseFileObject;

class TaskFile extends BaseFileObject {
    private Task task = null;
    public TaskFile(Task task) {
        this.task = task;
        putExtra("task",task);
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public String getName() {
        String title = task.getParams().optString("title");
        return title == null ? "" : title;
    }

    @Override
    public String getPath() {

        // A non-blank target path from a DownloadTask takes priority over the "target" param.
        if(task instanceof DownloadTask) {
            String destFilePath = ((DownloadTask) task).getTargetPath();
            if(CommonUtils.isNotBlank(destFilePath)) {
                return destFilePath;
            }
        }
        String path = task.getParams().optString("target");
        return CommonUtils.isBlank(path) ? "" : path;
    }
}
