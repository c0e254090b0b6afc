package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.FileProcessAdapter;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The progress of one phone-to-phone transfer, sending or receiving: a row a file with its
 * progress, pause and resume. Its session's records go to the history under the time it began.
 */
public class FileTransferProcessActivity extends HomeAsBackActivity {
    /** The history group (times_flag) of the running session: when it began, then "_" and its start in ms. */
    public static String transferSessionName;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    FileProcessAdapter adapter;
    boolean jumpSend;
    private FileTransferSession session;

    /** Opens the progress of the transfer that FileTransferServer accepted. */
    public static void startReceive(Activity from, boolean cancellable, ReceiveTaskManager.ReceiveRequest request) {
        Intent intent = new Intent(from, FileTransferProcessActivity.class);
        intent.putExtra("receive", true);
        intent.putExtra("cancellable", cancellable);
        intent.putExtra("name", request.senderName);
        from.startActivity(intent);
    }

    /** Sends the files to the phone whose transfer server listens at host:port. */
    public static void startSend(Activity from, List<String> paths, String host, int port, String name) {
        Intent intent = new Intent(from, FileTransferProcessActivity.class);
        intent.putStringArrayListExtra("paths", new ArrayList<>(paths));
        intent.putExtra("host", host);
        intent.putExtra("port", port);
        intent.putExtra("name", name);
        intent.putExtra("cancellable", true);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_process);
        Intent intent = getIntent();
        boolean receive = intent.getBooleanExtra("receive", false);
        String name = intent.getStringExtra("name");
        setTitle(name);
        // the history page groups by "time_session" and titles a group with the time
        Date begun = new Date();
        transferSessionName = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(begun) + "_" + begun.getTime();
        adapter = new FileProcessAdapter(this, !receive, intent.getBooleanExtra("cancellable", true));
        RecyclerView list = findViewById(R.id.process_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        FileTransferUiListener listener = new FileTransferUiListener(this, false, "FileTransfer", adapter, name, mainHandler);
        if (receive) {
            ReceiveTaskManager.ReceiveRequest request = FileTransferServer.pendingTransfer;
            FileTransferServer.pendingTransfer = null;
            if (request == null || !request.fromJson) {
                // a posted file moves on its own (ReceiveTaskManager); nothing to show here
                return;
            }
            TransferServer.SessionArgs args = new TransferServer.SessionArgs();
            args.socket = request.socket;
            args.senderName = request.senderName;
            args.deviceName = request.senderName;
            args.localRoot = request.targetDir;
            args.requestId = request.requestId;
            args.remoteTasks = request.items;
            args.targetHost = request.senderIp;
            // the listener is set before the session starts: the received items are listed first
            session = new FileTransferSession(this, args);
            session.setListener(listener);
            session.start();
        } else {
            List<FileObject> files = new ArrayList<>();
            for (String path : intent.getStringArrayListExtra("paths")) {
                // a file gone since it was picked is left out
                try {
                    FileObject file = FileSystemManager.getInstance().getFileObject(path);
                    if (file != null) {
                        files.add(file);
                    }
                } catch (FileSystemException e) {
                }
            }
            if (files.isEmpty()) {
                finish();
                return;
            }
            session = FileTransferSession.startSender(this, files, intent.getStringExtra("host"),
                    intent.getIntExtra("port", FileTransferServer.port),
                    AppSettings.getInstance().getDeviceName(), name, name);
            session.setListener(listener);
        }
        adapter.setTransferController(session);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            session.cancel();
        }
        FileTransferManager.getInstance().fireListener();
    }
}
