package com.pelvorix.android.pop.app.log.adapter;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;

import java.util.List;

/**
 * The app list of the new-file reminder dialog: the same checked/unchecked groups as
 * LogChooseApkAdapter, with no one following the checked count.
 */
public class LogChooseNewApkAdapter extends LogChooseApkAdapter {

    public LogChooseNewApkAdapter(Context context, List<LogChooseApkGroupInfo> groups) {
        super(context, groups, null);
    }
}
