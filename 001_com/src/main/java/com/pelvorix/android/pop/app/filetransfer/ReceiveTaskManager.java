package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;

import java.net.Socket;
import java.util.List;

import app.core.MoveTask;
import app.core.ReceiveItem;

/**
 * Receives the offers that a peer posts with its name (MYPOST with sender-name) once they are
 * accepted: each request's file moves into its folder in the background.
 */
public class ReceiveTaskManager {
    private static ReceiveTaskManager instance;

    /** An accepted offer; a JSON offer (fromJson) carries its items and is received by a session. */
    public static class ReceiveRequest extends MoveTask.ShareRequest {
        public boolean fromJson;
        public String deviceType;
        public String requestId;
        public List<ReceiveItem> items;
        public String senderName;

        public ReceiveRequest(String title, String fileName, String rootPath, Socket socket, long totalSize) {
            super(title, fileName, rootPath, socket, totalSize);
        }
    }

    public static synchronized ReceiveTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiveTaskManager();
        }
        return instance;
    }

    public void addRequest(ReceiveRequest request) {
        MoveTask.execute(null, request, true);
    }
}
