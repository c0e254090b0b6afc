/*
 * Turns transfer events into changes to the transfer screen's list. Each callback logs when
 * debugging is on, then posts its adapter change through the supplied Handler, so the adapter is
 * touched only on that handler's thread and not on the caller's. The two batch callbacks build
 * their rows before posting: a header row naming the peer, then one row per item. Progress
 * callbacks are throttled so rapid reports do not flood the handler queue. A peer disconnect
 * appends a notice row and sets the activity's jumpSend flag.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.os.Handler;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.FileProcessAdapter;
import com.pelvorix.android.pop.app.filetransfer.adapter.ListItem;
import com.pelvorix.android.util.Logger;

import app.core.TransferItem;
import app.core.ReceiveItem;
import app.core.SendItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 文件传输UI更新，用于{@link FileTransferProcessActivity}
 */
public class FileTransferUiListener implements FileTransferListener {
    private final FileProcessAdapter adapter;
    private final String logTag;
    private final boolean debugEnabled;
    private final String targetName;
    private final Handler handler;
    private final FileTransferProcessActivity activity;

    public FileTransferUiListener(FileTransferProcessActivity activity, boolean debugEnabled, String logTag, FileProcessAdapter adapter, String targetName, Handler handler) {
        this.logTag = logTag;
        this.debugEnabled = debugEnabled;
        this.adapter = adapter;
        this.targetName = targetName;
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Wall-clock time of the last progress report that was forwarded. It is shared by all items,
     * so the throttle applies across items rather than to each item separately.
     */
    long lastProgressTime = 0;

    @Override
    public void onItemProgress(final TransferItem item, final long progress, final long total, final int speed) {
        // Drops any progress report that arrives within 10 ms of the last forwarded one; for
        // example, reports at t=1000, 1004 and 1012 forward only the first and the third.
        if ((System.currentTimeMillis() - lastProgressTime) < 10) {
            return;
        }
        lastProgressTime = System.currentTimeMillis();

        if (debugEnabled) {
            Logger.debug(logTag, "onItemProgress: item=" + item + ", progress=" + progress + ", total=" + total + ", speed=" + speed);
        }
        // The arguments are final, so the posted lambda can read them later on the handler's
        // thread.
        handler.post(() -> adapter.updateProgress(item, progress, total, speed));
    }

    @Override
    public void onTargetDisconnect() {
        if (debugEnabled) {
            Logger.debug(logTag, "onTargetDisconnect");
        }

        handler.post(() -> {
            // The disconnect notice uses row type 0, unlike the type 1 header and item rows. The
            // activity flag is set inside the posted block, so it changes on the same thread as
            // the list.
            ListItem item = new ListItem(activity.getString(R.string.es_disconned, targetName), 0);
            activity.jumpSend = true;
            adapter.addItems(Collections.singletonList(item));
        });
    }

    @Override
    public void onItemCancel(final TransferItem item) {
        if (debugEnabled) {
            Logger.debug(logTag, "onItemCancel: " + item);
        }

        handler.post(() -> adapter.markSkipped(item));
    }

    @Override
    public void onItemDone(final TransferItem item) {
        if (debugEnabled) {
            Logger.debug(logTag, "onItemDone: item=" + item);
        }

        handler.post(() -> adapter.onTransferFinished(item));
    }

    @Override
    public void onAddReceiveItems(final List<ReceiveItem> itemsToReceive) {
        if (debugEnabled) {
            Logger.debug(logTag, "onAddReceiveItem: itemsToReceive=" + Arrays.toString(itemsToReceive.toArray()));
        }

        List<ListItem> list = new ArrayList<>();
        // The header row carries the peer name. Item rows follow in the order the engine supplied
        // them.
        list.add(new ListItem(activity.getString(R.string.es_receive_head, targetName), 1));

        for (ReceiveItem tItem : itemsToReceive) {
            ListItem item = new ListItem(tItem);
            item.type = 1;
            item.data = tItem;
            list.add(item);
        }

        handler.post(() -> adapter.addItems(list));
    }

    @Override
    public void onItemStart(final TransferItem item) {
        if (debugEnabled) {
            Logger.debug(logTag, "onItemStart: item=" + item);
        }

        handler.post(() -> adapter.onTransferStarted(item));
    }

    @Override
    public void onItemFailed(final TransferItem item) {
        if (debugEnabled) {
            Logger.debug(logTag, "onItemFailed: " + item);
        }

        handler.post(() -> adapter.onTransferFailed(item));
    }

    @Override
    public void onItemResume(final TransferItem item) {
        if (debugEnabled) {
            Logger.debug(logTag, "onItemResume: " + item);
        }

        handler.post(() -> adapter.markQueued(item));
    }

    @Override
    public void onAddSendItems(final List<SendItem> itemsToSend) {
        if (debugEnabled) {
            Logger.debug(logTag, "onAddSendItem: itemsToSend=" + Arrays.toString(itemsToSend.toArray()));
        }

        List<ListItem> list = new ArrayList<>();
        list.add(new ListItem(activity.getString(R.string.es_send_head, targetName), 1));

        for (SendItem sItem : itemsToSend) {
            // Unlike receive rows, send rows are built from the item's file and also set
            // transferItem.
            ListItem item = new ListItem(sItem.file, false);
            item.transferItem = sItem;
            item.data = sItem;
            item.type = 1;
            list.add(item);
        }

        handler.post(() -> adapter.addItems(list));
    }
}
