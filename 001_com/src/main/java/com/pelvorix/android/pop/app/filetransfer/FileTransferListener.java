/*
 * Callback contract for one file transfer session: the transfer engine reports each item's
 * lifecycle (start, progress, resume, done, cancel, failure), batches of newly queued send or
 * receive items, and loss of the peer connection.
 */
package com.pelvorix.android.pop.app.filetransfer;

import app.core.TransferItem;
import app.core.ReceiveItem;
import app.core.SendItem;

import java.util.List;

public interface FileTransferListener {

    /**
     * 项目进度
     */
    void onItemProgress(TransferItem item, long progress, long total, int speed);

    /**
     * 目标端断开
     */
    void onTargetDisconnect();

    /**
     * 项目取消时的动作
     */
    void onItemCancel(TransferItem item);

    /**
     * 项目传完时的动作
     */
    void onItemDone(TransferItem item);

    /**
     * 添加接收项目
     */
    void onAddReceiveItems(List<ReceiveItem> itemsToReceive);


    /**
     * 项目开始传输时的动作
     */
    void onItemStart(TransferItem item);

    /**
     * 项目传输失败
     */
    void onItemFailed(TransferItem item);

    /**
     * 项目暂停后恢复传输
     */
    void onItemResume(TransferItem item);

    /**
     * 添加发送项目
     */
    void onAddSendItems(List<SendItem> itemsToSend);
}
