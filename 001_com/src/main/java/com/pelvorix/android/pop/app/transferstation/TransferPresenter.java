/*
 * Actions the transfer screen asks of its presenter for the one file it shows, plus that file's
 * display path.
 */
package com.pelvorix.android.pop.app.transferstation;

import android.app.Activity;

import app.core.BasePresenter;

public interface TransferPresenter extends BasePresenter {
    void openFile(Activity activity);

    void shareFile(Activity activity);

    void chooseCopyDestination(Activity activity);

    void showProperties(Activity activity);

    String getDisplayPath();
}
