/*
 * Callbacks the transfer presenter uses to update its screen: the busy state, the file details,
 * and the failure path for an intent.
 */
package com.pelvorix.android.pop.app.transferstation;

import android.content.Intent;

import com.pelvorix.fs.FileObject;

import app.core.BaseView;

public interface TransferStationView extends BaseView<TransferPresenter> {
    void setProcessing(boolean processing);

    void showFileInfo(FileObject fileItem, final String path, final String name);

    void handleIntent(Intent i);
}
