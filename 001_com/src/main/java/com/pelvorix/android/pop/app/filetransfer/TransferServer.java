package com.pelvorix.android.pop.app.filetransfer;

import java.net.Socket;
import java.util.List;

import app.core.ReceiveItem;

/**
 * The receiving side of a transfer that {@link FileTransferServer} accepted.
 */
public class TransferServer {

    /** What a receiving {@link FileTransferSession} starts from: the sender's connection and its items. */
    public static class SessionArgs {
        public Socket socket;
        public String senderName;
        public String localRoot;
        public String requestId;
        public List<ReceiveItem> remoteTasks;
        public String targetHost;
        public String deviceName;
    }
}
