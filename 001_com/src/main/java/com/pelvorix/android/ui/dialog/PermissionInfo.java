package com.pelvorix.android.ui.dialog;

import com.pelvorix.fs.impl.local.EstoolClient;

/**
 * A file's mode bits and owner read through the root helper, with the user and group names it can
 * be given.
 */
class PermissionInfo {
    EstoolClient.FileStat stat;
    String owner;
    String group;
    String[] owners;
    String[] groups;

    static PermissionInfo from(EstoolClient.FileStat stat) {
        PermissionInfo info = new PermissionInfo();
        info.stat = stat;
        info.owner = EstoolClient.getNameById(stat.uid);
        info.group = EstoolClient.getSecondaryNameById(stat.gid);
        info.owners = EstoolClient.getNames();
        info.groups = EstoolClient.getSecondaryNames();
        return info;
    }
}
