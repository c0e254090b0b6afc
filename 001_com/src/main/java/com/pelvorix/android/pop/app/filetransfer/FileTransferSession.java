/*
 * Runs one side of a peer-to-peer file transfer as a Task, in either the sending or the receiving
 * role. Both roles exchange JSON control messages, one per line, over one socket, and move file
 * bytes over separate data connections to a port that the receiving side advertises. The task
 * thread drains a shared outgoing queue in processMessageQueue. A SenderThread streams files, a
 * ReceiverThread accepts data connections and writes files, and a ReaderThread parses incoming
 * messages and queues the replies. The threads coordinate through itemTransfers, taskQueue,
 * currentItem and pendingFile, and each of these is guarded by its own lock.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.ui.dialog.TransferErrorDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.fs.util.IoUtils;

import app.core.CountedItem;
import app.core.ListItem;
import app.core.SendItem;
import app.core.Task;
import app.core.TaskEvent;
import app.core.TaskListener;
import app.core.TransferItem;
import app.core.ReceiveItem;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One session object serves both roles. The seven-argument constructor prepares the sending role,
 * and the SessionArgs constructor wraps a socket that is already accepted. doWork then runs
 * runSender or runReceiver, and each of these blocks until the session ends and always returns
 * false.
 */
public class FileTransferSession extends Task {
    /**
     * An outgoing control message. command selects the local bookkeeping that processMessageQueue
     * does just before it writes the text in message. extras carries the data for that
     * bookkeeping: taskID for cancel and resume, and reqID, items and tasks for a task batch.
     */
    static class PendingMessage {
        String command;
        String message;
        Map<String, Object> extras = new HashMap<>();

        @Override
        @NonNull
        public String toString() {
            return "PendingMsg{"
                    + "command='" + command + '\''
                    + ", msg='" + message + '\''
                    + ", extras=" + extras + '}';
        }
    }

    /**
     * One batch announced by reqTasksInfo. taskId holds the batch's reqID, not a per-item task id.
     * ready starts false and is set only by markTaskReady when the peer answers with resTasksInfo.
     * findReadyTask ignores a batch until then.
     */
    static class TaskInfo {
        String taskId;
        List<SendItem> items;
        boolean ready;
    }

    /**
     * These counters are static, so worker thread names stay unique across every session in the
     * process. Each starts at 1.
     */
    private static final AtomicInteger readerCounter = new AtomicInteger(1);
    private static final AtomicInteger senderCounter = new AtomicInteger(1);
    private static final AtomicInteger receiverCounter = new AtomicInteger(1);

    Activity activity;
    /**
     * Prefix for every received path. The sending constructor forces a trailing "/". The receiving
     * constructor uses args.localRoot as given.
     */
    private final String localRoot;
    FileSystemManager fileSystem;
    boolean isReceiver;

    private List<FileObject> selectedFiles;
    private final String targetHost;
    private String deviceName;
    private int port;

    /**
     * Guarded by synchronizing on the queue itself. Batches are appended by processMessageQueue
     * and scanned in insertion order by findReadyTask and markTaskReady.
     */
    private final Queue<TaskInfo> taskQueue = new LinkedList<>();
    /**
     * Every control message after the handshake goes through here, except the reqDisconnect that
     * is written directly in the finally blocks. Only processMessageQueue removes entries, and it
     * writes while it holds this lock, so queueCommand callers wait out a socket write.
     */
    private final Queue<PendingMessage> messageQueue = new LinkedList<>();

    /**
     * Holds the SendItems of this side's batches and the ReceiveItems announced by the peer. Every
     * thread locks the list itself before it iterates or updates it.
     */
    private final List<TransferItem> itemTransfers = new ArrayList<>();
    private List<ReceiveItem> remoteTasks;
    /**
     * Used only in the receiving role. It is echoed in the first resTasksInfo so that the peer can
     * mark its batch ready.
     */
    private String requestId;

    private String senderName;

    private FileTransferListener listener;

    /**
     * Control-channel stream. All writes go through writeMessage under writeLock, so whole lines
     * never interleave.
     */
    private DataOutputStream output;
    private final Object writeLock = new Object();

    // currentItem保存当前正在发送的数据项的信息,包括taskId,发送状态，目标端口等
    private CountedItem currentItem;

    /**
     * Guarded by ListItem.class. The ReceiverThread sets selected once it has taken a data
     * connection or failed on one. The ReaderThread, on reqEndFile, waits for selected and then
     * sets enabled, and the ReceiverThread waits for enabled before it answers resEndFile.
     */
    private ListItem pendingFile; // 接收方用于保存“上一次接收的文件”

    private Socket socket;

    ReceiverThread receiverThread = null;
    private ReaderThread readerThread;

    /**
     * Stays null in the receiving role or when name lookup fails, and then startSender's listener
     * skips markTransferring.
     */
    private InetAddress address = null;

    /**
     * Added only by startSender. State changes arrive on worker threads, so each toast or dialog
     * is posted through runOnUiThread. On state 4 it shows getErrorMessage. On state 5 it shows
     * the result's text if there is one, otherwise getSuccessMessage. A result with code 12 shows
     * TransferErrorDialog instead.
     */
    private TaskListener progressListener = new TaskListener() {
        @Override
        public void onStateChanged(final Task task, int oldState, int newState) {
            if (newState == 4) {
                try {
                    final String message = getErrorMessage();
                    if (!CommonUtils.isBlank(message)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, message, Toast.LENGTH_LONG);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (newState == 5) {
                // getErrorText gives null when the result or its data is absent, and that case
                // falls back to the success text.
                String message = getErrorText(task.getResult());
                if (message == null) {
                    message = getSuccessMessage();
                }

                if (!CommonUtils.isBlank(message)) {
                    if (task.getResult().code == 12) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cast expects the result's value to be a Long array with at
                                // least two elements whenever the code is 12.
                                Long[] args = (Long[]) getErrorData(task.getResult());
                                new TransferErrorDialog(activity, args[0], args[1]).show();
                            }
                        });
                    } else {
                        final String message1 = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, message1, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Makes sure the receive directory exists; a mkdirs failure is only printed. It then builds
     * the title from the selection, records the task parameters, sets the description and resolves
     * the target host. selectedFiles must not be empty, because putTaskMetadata reads the first
     * element.
     */
    FileTransferSession(
        Activity activity, List<FileObject> selectedFiles, String targetHost, int port,
        String deviceName, String description, String senderName) {
        String rootPath = AppSettings.getInstance().getReceivePath();
        // Paths are later built by plain concatenation, so the trailing slash matters. For
        // example, "/sdcard/Recv" becomes "/sdcard/Recv/".
        localRoot = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        this.senderName = senderName;
        File file = new File(localRoot);
        if (!file.exists()) {
            try {
                FileSystemManager.getInstance().mkdirs(localRoot);
            } catch (FileSystemException e) {
                e.printStackTrace();
            }
        }

        this.activity = activity;
        this.isReceiver = false;
        this.selectedFiles = selectedFiles;
        this.fileSystem = FileSystemManager.fromContext(activity);

        this.targetHost = targetHost;
        this.deviceName = deviceName;
        this.port = port;

        this.restartable = false;
        this.paused = false;
        this.type = 21;

        // Each name falls back to the file name of the display path when getName is null, and a
        // displayname extra overrides both. Names are joined by " , ", and after the fifth name
        // "..." is added if more remain. Seven files a to g give "a , b , c , d , e , ...", while
        // exactly five give "a , b , c , d , e".
        StringBuilder sb = new StringBuilder();
        int size = selectedFiles.size();
        for (int i = 0; i < size; i++) {
            String name = selectedFiles.get(i).getName();
            if (name == null) {
                name = PathUtils2.getFileName(selectedFiles.get(i).getDisplayPath());
            }
            if (selectedFiles.get(i).getExtra("displayname") != null) {
                name = (String) selectedFiles.get(i).getExtra("displayname");
            }
            sb.append(name);
            if (i + 1 != size) {
                sb.append(" , ");
                if (i >= 4) {
                    sb.append("...");
                    break;
                }
            }
        }

        // runSender replaces this title once it has counted the files.
        this.stats.title = sb.toString();

        // Runs after targetHost is assigned, because the metadata records it as "target".
        this.putTaskMetadata(selectedFiles);
        this.setDescription(activity.getString(R.string.task_send) + description);

        try {
            // This blocks for DNS resolution. An unknown host is only printed, and address stays
            // null.
            address = InetAddress.getByName(targetHost);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiving role. The control socket, request id and announced items come from the server
     * side. selectedFiles and address stay unset, and doWork takes the runReceiver path.
     */
    FileTransferSession(Activity activity, TransferServer.SessionArgs args) {
        this.activity = activity;
        this.senderName = args.senderName;
        this.fileSystem = FileSystemManager.getInstance();
        this.isReceiver = true;
        this.socket = args.socket;
        this.localRoot = args.localRoot;
        this.requestId = args.requestId;
        this.remoteTasks = args.remoteTasks;
        this.targetHost = args.targetHost;
        this.deviceName = args.deviceName;
    }

    /**
     * Gives the full display path, not just the file name, when there is no displayname extra.
     */
    private String getDisplayName(FileObject file) {
        Object extra = file.getExtra("displayname");
        return extra != null ? extra.toString() : file.getDisplayPath();
    }

    /**
     * Runs on the task thread until the control socket drops, a stop is requested or the thread is
     * interrupted. It takes at most one message per pass and applies that command's local effects.
     * It then writes the message, so a write failure throws out to runSender or runReceiver and
     * ends the session.
     */
    private void processMessageQueue() throws IOException {
        while (socket.isConnected() && !resumeIfRequested() &&
            !Thread.currentThread().isInterrupted()) {
            synchronized (messageQueue) {
                if (!messageQueue.isEmpty()) {
                    PendingMessage pending = messageQueue.poll();

                    // The batch is registered locally only when its request actually goes out. The
                    // SenderThread therefore cannot start on it before the peer has seen it, and
                    // it still waits for ready.
                    if ("reqTasksInfo".equals(pending.command)) {
                        List<FileObject> tasks = (List<FileObject>) pending.extras.get("tasks");
                        TaskInfo taskInfo = new TaskInfo();
                        taskInfo.ready = false;
                        taskInfo.taskId = (String) pending.extras.get("reqID");
                        taskInfo.items = (List<SendItem>) pending.extras.get("items");

                        if (listener != null) {
                            listener.onAddSendItems(new ArrayList(Objects.requireNonNull(taskInfo.items)));
                        }
                        synchronized (taskQueue) {
                            taskQueue.add(taskInfo);
                        }

                        synchronized (itemTransfers) {
                            itemTransfers.addAll(taskInfo.items);
                        }
                    } else if ("reqCancelTask".equals(pending.command)) {
                        String taskId = pending.extras.get("taskID").toString();
                        synchronized (itemTransfers) {
                            Iterator<TransferItem> items = itemTransfers.iterator();
                            while (items.hasNext()) {
                                TransferItem item = items.next();
                                if (!item.taskId.equals(taskId)) {
                                    continue;
                                }
                                if (currentItem != null && currentItem.taskId.equals(item.taskId)) {
                                    currentItem.cancelled = true;
                                }
                                item.setState(3);
                                if (listener != null) {
                                    listener.onItemCancel(item);
                                }

                                break;
                            }
                        }
                    } else if ("reqResumeTask".equals(pending.command)) {
                        String taskId = pending.extras.get("taskID").toString();
                        synchronized (itemTransfers) {
                            Iterator<TransferItem> items = itemTransfers.iterator();
                            while (items.hasNext()) {
                                TransferItem item = items.next();
                                if (!item.taskId.equals(taskId)) {
                                    continue;
                                }
                                if (currentItem != null && currentItem.taskId.equals(item.taskId)) {
                                    currentItem.cancelled = true;
                                }
                                item.setState(4);
                                if (listener != null) {
                                    listener.onItemResume(item);
                                }

                                break;
                            }
                        }
                    }
                    // Every dequeued message is written, whatever its command, and always after
                    // the local effects above.
                    writeMessage(pending.message);
                }
            }
        }
    }

    /**
     * The "title" parameter joins at most the first three names, with displayname preferred, and
     * drops the trailing comma. For example, [a, b, c, d] gives "a,b,c". file_type is the
     * directory type name for a folder, otherwise a MIME-derived type from the first file's name.
     * startTime is set only if it is still -1.
     */
    private void putTaskMetadata(List<FileObject> list) {
        FileObject first = list.get(0);

        StringBuilder sbTitle = new StringBuilder();
        int size = list.size();
        int i = 0;
        while (i < 3 && i != size) {
            if (list.get(i).getExtra("displayname") != null) {
                sbTitle.append(list.get(i).getExtra("displayname")).append(",");
            } else {
                sbTitle.append(list.get(i).getName()).append(",");
            }
            i++;
        }

        String title = sbTitle.toString();
        if (title.endsWith(",")) {
            title = title.substring(0, title.length() - 1);
        }

        this.putParam("title", title);
        this.putParam("items_ori_count", size);
        this.putParam("task_id", getTaskId());
        this.putParam("task_type", type);
        this.putParam("restartable", false);
        this.putParam("items_selected_count", list.size());
        this.putParam("source", list.get(0).getDisplayPath());
        this.putParam("target", targetHost);
        if (first.getFileType().isDirectory()) {
            this.putParam("file_type", first.getFileType().getTypeName());
        } else {
            this.putParam("file_type", MimeUtils.getFileType(first.getName()));
        }
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        }
        this.putParam("start_time", this.startTime);
    }

    /**
     * Sends the files of ready batches one at a time. For each file it waits for the previous
     * exchange to close, sends reqSendFile, waits for the port reply, streams the bytes and queues
     * reqEndFile. A streamed file is counted later by the ReaderThread on resEndFile; empty files
     * and folders are counted here.
     */
    class SenderThread extends Thread {
        /**
         * A 32 KiB buffer, reused for every file this thread sends.
         */
        private final byte[] buffer = new byte[32768];

        SenderThread() {
            super("TransferSenderWorker-" + senderCounter.getAndIncrement());
        }

        @Override
        public void run() {
            // The label tasks restarts batch selection and items moves to the next item of the
            // current batch.
            tasks:
            while (socket.isConnected() && !resumeIfRequested() && !isInterrupted()) {
                TaskInfo task = findReadyTask();
                if (task == null) {
                    continue; // 无可用任务时等待下一轮
                }

                // waitForPredecessors returns false only when the session is stopping, so the
                // break ends the thread.
                if (!waitForPredecessors(task)) { // 保证之前请求中的项都处理完后再发送
                    break;
                }

                items:
                for (SendItem item : task.items) {
                    // Items that failed or are waiting get sent, which lets findReadyTask hand
                    // back a batch for a retry.
                    if (item.isCancelled() || item.isFinished() || item.isPaused()) {
                        continue;
                    }

                    // The per-item file count restarts at 0, so a retried folder is counted from
                    // scratch against item.total.
                    item.setState(1);
                    item.count = 0;
                    if (listener != null) {
                        listener.onItemStart(item);
                    }

                    // basePath is the parent of the selected entry, so the paths sent to the peer
                    // begin with the entry's own name. If the display path is /sdcard/Pics and it
                    // yields /sdcard/Pics/a.jpg, basePath is "/sdcard" and putFileInfo produces
                    // "/Pics/a.jpg".
                    FileIterator iterator = new FileIterator(item.file);
                    String basePath = PathUtils2.getParentPath(item.file.getDisplayPath());
                    // The speed is computed as bytes / (elapsed ms / 1000f). For example,
                    // 5,000,000 bytes after 2,500 ms gives 2,000,000. With 0 ms elapsed and some
                    // bytes sent, the division gives Infinity, and the int cast turns that into
                    // Integer.MAX_VALUE.
                    long itemStartTime = System.currentTimeMillis();
                    long itemBytesSent = 0;
                    while (true) {
                        // false means the session is stopping, and returning ends this thread
                        // without touching the remaining items.
                        if (!waitForAck()) {
                            return;
                        }

                        FileObject next = iterator.next();
                        // The walk over this item is exhausted, so control moves on to the next
                        // item.
                        if (next == null) {
                            break;
                        }

                        // 每发送一个数据项都新建一个CountedItem，端口和结束状态由读取线程填入
                        synchronized (CountedItem.class) {
                            CountedItem itemCount = new CountedItem();
                            itemCount.count = 0;
                            itemCount.taskId = item.taskId;
                            currentItem = itemCount;
                        }

                        // Checked after the new exchange exists, so a cancel that arrived
                        // meanwhile skips the rest of this item.
                        if (item.isCancelled()) {
                            break;
                        }

                        sendFileRequest(next, basePath, item.taskId);

                        // Polls currentItem.count, which the ReaderThread fills in from
                        // resSendFile.
                        while (!isStopped("waiting port")) {
                            if (item.isCancelled()) {
                                continue items;
                            }

                            synchronized (CountedItem.class) {
                                // -1 comes from a non-200 reply or a reply without a port. The
                                // item fails with reason 6 and the send moves to the next item.
                                if (currentItem.count == -1) {
                                    currentItem.cancelled = true;
                                    if (listener != null) {
                                        listener.onItemFailed(item);
                                    }
                                    TransferStats.logSendFailed(getDisplayName(item.file),
                                        item.getSendItem().file.getFileType().isDirectory(), 6);
                                    continue items;
                                }
                                // 0 keeps waiting. Any other value at or below zero except -2 also
                                // keeps waiting. A positive port or -2 goes on.
                                if (currentItem.count <= 0 && currentItem.count != -2) {
                                    continue;
                                }

                                // An empty file or a directory skips the data socket and is
                                // counted below, even if the peer returned a real port.
                                if (next.length() != 0 && !next.getFileType().isDirectory()) { // 非空非目录项正常传输
                                    Socket dataSocket = null;
                                    OutputStream out = null;
                                    InputStream input = null;
                                    boolean failureLogged = false;
                                    try {
                                        dataSocket = new Socket();
                                        // Connects to the port the peer advertised. No connect
                                        // timeout is given, so this waits as long as the platform
                                        // allows.
                                        dataSocket.connect(new InetSocketAddress(InetAddress.getByName(
                                            targetHost), currentItem.count));
                                        out = dataSocket.getOutputStream();
                                        try {
                                            input = fileSystem.getInputStream(next.getDisplayPath());
                                        } catch (Exception e) {
                                            input = null;
                                        }
                                        if (input == null) {
                                            // If the source cannot be opened, the item fails
                                            // through the catch below.
                                            throw new IOException("cannot open source file");
                                        } else {
                                            int n;
                                            while (true) {
                                                n = input.read(buffer);
                                                if (n <= 0) {
                                                    break;
                                                }

                                                // Checked between chunks. Returning ends the whole
                                                // SenderThread after reason 1 is logged. The finally
                                                // block still closes both streams and the data
                                                // socket.
                                                if (resumeIfRequested() || !socket.isConnected() || isInterrupted()) {
                                                    failureLogged = true;
                                                    TransferStats.logSendFailed(getDisplayName(item.file),
                                                        item.getSendItem().file.getFileType().isDirectory(), 1);
                                                    return;
                                                }

                                                // Once item.isDone() no longer holds mid-stream, the
                                                // send is dropped with reason 2. The exchange is
                                                // closed so waitForAck will not hold, and continue
                                                // tasks picks a batch again.
                                                if (!item.isDone()) {
                                                    failureLogged = true;
                                                    TransferStats.logSendFailed(getDisplayName(item.file),
                                                        item.getSendItem().file.getFileType().isDirectory(), 2);
                                                    currentItem.cancelled = true;
                                                    dataSocket.close();
                                                    continue tasks;
                                                }

                                                out.write(buffer, 0, n);
                                                itemBytesSent += n;
                                                int speed = (int) (itemBytesSent /
                                                    ((System.currentTimeMillis() - itemStartTime) / 1000f));
                                                if (listener != null) {
                                                    listener.onItemProgress(item, itemBytesSent, item.length, speed);
                                                }
                                            }
                                        }

                                        // After the last chunk, progress is reported as the full
                                        // item length, even for a folder that has more files to
                                        // come.
                                        out.flush();
                                        int speed = (int) (itemBytesSent /
                                            ((System.currentTimeMillis() - itemStartTime) / 1000f));
                                        if (listener != null) {
                                            listener.onItemProgress(item, item.length, item.length, speed);
                                        }

                                        // 通知接收方该文件已发送完毕
                                        Map<String, Object> extras = new HashMap<>();
                                        Map<String, Object> fileMap = new HashMap<>();
                                        extras.put("file", fileMap);
                                        putFileInfo(next, basePath, fileMap);
                                        fileMap.put("md5", "fake");
                                        String msg = BaseViewWrapper.buildMessage("reqEndFile", -1, extras);
                                        // Goes through the queue, so reqEndFile reaches the peer
                                        // after the reqSendFile already queued for this file.
                                        queueCommand("reqEndFile", msg);
                                    } catch (Exception e) {
                                        if (listener != null) {
                                            listener.onItemFailed(item);
                                        }
                                        item.setState(5);
                                        currentItem = null;
                                        if (!failureLogged) {
                                            TransferStats.logSendFailed(getDisplayName(item.file),
                                                item.getSendItem().file.getFileType().isDirectory(), -1);
                                        }
                                        requestCancelTask(item);
                                        continue items;
                                    } finally {
                                        IoUtils.closeOutputStream(out);
                                        IoUtils.closeInputStream(input);
                                        IoUtils.closeSocket(dataSocket);
                                    }
                                    // 计数由收到的resEndFile完成
                                    break;
                                }

                                // The no-data path closes the exchange itself, because no
                                // resEndFile will follow. The item completes when its count
                                // reaches the entry total from putFileInfo; a single empty file
                                // has total 1, so its first count completes it.
                                currentItem.cancelled = true;
                                synchronized (itemTransfers) {
                                    item.count++;
                                    if (item.count >= item.total) {
                                        item.setState(2);

                                        if (listener != null) {
                                            listener.onItemDone(item);
                                        }
                                        TransferStats.logSendSuccess(getDisplayName(item.file),
                                            item.file.getFileType().isDirectory());

                                        reportSendFinished(item);
                                    }
                                }
                            }
                            // Leaves the port-wait loop once the reply has been handled, and the
                            // next file goes through waitForAck.
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Gives the first ready batch, in queue order, that still has a failed or waiting item.
         * Batches whose items are all otherwise are skipped, and null means the caller polls
         * again.
         */
        private TaskInfo findReadyTask() {
            synchronized (taskQueue) {
                for (TaskInfo task : taskQueue) {
                    if (!task.ready) {
                        continue;
                    }

                    boolean pending = false;
                    for (SendItem item : task.items) {
                        if (item.isFailed() || item.isWaiting()) {
                            pending = true; // 找到待处理项
                        }
                    }
                    if (pending) {
                        return task;
                    }
                }
            }
            return null;
        }

        /**
         * The argument has no effect on the result. The thread stops on interrupt, a lost control
         * socket, or a stop request from resumeIfRequested.
         */
        private boolean isStopped(String action) {
            return isInterrupted() || !socket.isConnected() || resumeIfRequested();
        }

        /**
         * Walks itemTransfers in insertion order. Any failed or waiting item of another batch that
         * comes before this batch's first item blocks sending, and the method polls again. When
         * the first item of this batch is reached with no blocker, it returns true. If this batch
         * has no item in the list, it keeps polling until the session stops.
         */
        private boolean waitForPredecessors(TaskInfo task) {
            while (!isStopped("waiting pre tasks finish")) {
                synchronized (itemTransfers) {
                    boolean canSend = true;
                    for (TransferItem ti : itemTransfers) {
                        if (!ti.requestId.equals(task.taskId)) {
                            if (ti.isFailed() || ti.isWaiting()) {
                                canSend = false;
                            }
                            continue;
                        }
                        if (canSend) {
                            return true;
                        }
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * The message carries the relative path, length, type and entry count from putFileInfo,
         * plus the item's task id. The ReaderThread on the peer uses that task id to look up the
         * ReceiveItem.
         */
        private void sendFileRequest(FileObject item, String basePath, String taskId) {
            Map<String, Object> extras = new HashMap<>();
            Map<String, Object> fileMap = new HashMap<>();

            putFileInfo(item, basePath, fileMap);
            fileMap.put("taskID", taskId);
            extras.put("file", fileMap);

            String msg = BaseViewWrapper.buildMessage("reqSendFile", -1, extras);
            queueCommand("reqSendFile", msg);
        }

        /**
         * Returns true at once when no exchange is open or the current one is closed. Otherwise it
         * looks for an item of the current task id that is not isDone(). If one exists, it sleeps
         * 3 seconds while holding both locks and then returns true; if none exists, it keeps
         * polling until resEndFile closes the exchange or the session stops.
         */
        private boolean waitForAck() {
            while (true) {
                if (isStopped("waiting 'resEndFile' msg")) {
                    return false;
                }

                synchronized (CountedItem.class) {
                    if (currentItem != null && !currentItem.cancelled) {
                        boolean stopped = false;

                        synchronized (itemTransfers) {
                            Iterator<TransferItem> iterator = itemTransfers.iterator();
                            while (iterator.hasNext()) {
                                TransferItem ti = iterator.next();
                                if (!currentItem.taskId.equals(ti.taskId) || ti.isDone()) {
                                    continue;
                                }

                                try {
                                    Thread.sleep(3000L);
                                } catch (InterruptedException ignored) {
                                    // Restores the interrupt flag, so the next isStopped check
                                    // sees it and the SenderThread ends.
                                    Thread.currentThread().interrupt();
                                }
                                stopped = true;
                                break;
                            }
                        }

                        if (!stopped) {
                            continue;
                        }
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Accepts one data connection at a time on this side's server socket and writes it to the
     * localPath set by the last handleSendFile. handleSendFile and the per-connection block both
     * synchronize on this thread, so taskId and localPath cannot change mid-file. ready is false
     * while an upload is expected, and the ReaderThread holds the next reqSendFile until ready is
     * true again.
     */
    class ReceiverThread extends Thread {
        volatile boolean ready = true;

        private final ServerSocket serverSocket;
        private final byte[] buffer = new byte[32768];
        /**
         * Speed counters for the current item. startItem resets them only when it restarts an
         * item.
         */
        long startTime, bytesReceived = 0;
        private String localPath;
        private String taskId;

        public ReceiverThread(ServerSocket serverSocket) {
            super("TransferReceiverWorker-" + receiverCounter.getAndIncrement());
            this.serverSocket = serverSocket;
        }

        /**
         * Only items that are paused, cancelled, failed or waiting get reset. The received-byte
         * counter kept in timeStamp goes to 0, along with the file count, the timers, and the
         * state becomes 1. An item already running keeps its counters, so later files of a folder
         * add to them.
         */
        private void startItem(TransferItem ti) {
            if (ti.isPaused() || ti.isCancelled() || ti.isFailed() || ti.isWaiting()) {
                ti.getRemote().timeStamp = 0;
                ti.count = 0;
                startTime = System.currentTimeMillis();
                bytesReceived = 0;
                ti.setState(1);
            }
        }

        /**
         * Closing the socket makes a blocked accept throw, which ends run through its outer catch.
         */
        public void closeServer() {
            IoUtils.closeServerSocket(serverSocket);
        }

        /**
         * Returns true when the entry needs no data connection (an empty file or a folder), after
         * it has already been created and counted. Returns false when bytes are expected, after it
         * clears ready and sets a fresh pendingFile. The ReaderThread calls it only after
         * isInsideReceiveRoot accepts the path.
         */
        public synchronized boolean handleSendFile(JSONObject msgObject) {
            JSONObject file = msgObject.optJSONObject("data").optJSONObject("file");
            long length = file.optLong("length");
            taskId = file.optString("taskID");
            String path = file.optString("path");
            // localRoot ends with "/", so a leading slash would double. For example, "/Pics/a.jpg"
            // under "/sdcard/Recv/" becomes "/sdcard/Recv/Pics/a.jpg".
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            localPath = localRoot + path;

            boolean isFolder = "folder".equals(file.optString("type"));
            // An existing file gets a unique path from FileUtils.getUniquePath. An existing folder
            // is reused.
            if (!isFolder && new File(localPath).exists()) {
                localPath = FileUtils.getUniquePath(localPath);

                // update path
                synchronized (itemTransfers) {
                    Iterator<TransferItem> iterator = itemTransfers.iterator();
                    while (iterator.hasNext()) {
                        TransferItem item = iterator.next();
                        // Only a single-entry item takes the renamed path. Files inside a folder
                        // item leave the item's path unchanged.
                        if (item.taskId.equals(this.taskId) && item.total == 1) {
                            item.getRemote().fullPath = localPath;
                            item.getRemote().path = localPath.replaceFirst(Pattern.quote(localRoot), "");
                            break;
                        }
                    }
                }
            }

            // A folder that already exists is not created again, and create failures are ignored.
            // Only the first item with this task id is counted, and at count >= total it gets
            // onItemStart, onItemDone, the success log, the history record and state 2.
            if (length == 0 || isFolder) {
                if (!isFolder || !new File(localPath).exists()) {
                    try {
                        fileSystem.create(localPath, isFolder);
                    } catch (FileSystemException ignored) {
                    }
                }
                synchronized (itemTransfers) {
                    Iterator<TransferItem> iterator = itemTransfers.iterator();
                    while (iterator.hasNext()) {
                        TransferItem item = iterator.next();
                        if (!item.taskId.equals(this.taskId)) {
                            continue;
                        }

                        startItem(item);

                        item.count++;
                        if (item.count >= item.total) {
                            if (listener != null) {
                                listener.onItemStart(item);
                                listener.onItemDone(item);
                            }
                            TransferStats.logReceiveSuccess(item.getRemote().path, isFolder);

                            reportReceiveFinished(item);

                            item.setState(2);
                        }
                        break;
                    }
                }
                return true;
            }

            // From here until the next pass of the accept loop, the ReaderThread waits before
            // answering any further reqSendFile.
            this.ready = false;
            synchronized (ListItem.class) {
                pendingFile = new ListItem();
                pendingFile.title = localPath;
                pendingFile.pending = false;
                pendingFile.taskId = this.taskId;
            }

            return false;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted() && !resumeIfRequested() && socket.isConnected()) {
                    // Set before every accept, so a file that never gets its data connection does
                    // not hold up later reqSendFile replies forever.
                    this.ready = true;
                    Socket accept = serverSocket.accept();
                    synchronized (this) {
                        synchronized (ListItem.class) {
                            // Marks pendingFile as selected as soon as the connection arrives, so
                            // a reqEndFile the ReaderThread receives can now set enabled.
                            if (pendingFile != null) {
                                pendingFile.selected = true;
                            }
                        }

                        // retrieve itemTransfer
                        TransferItem itemTransfer = null;
                        // Takes the first item with the current task id. No match throws, and the
                        // outer catch closes the server socket and ends the thread.
                        synchronized (itemTransfers) {
                            for (TransferItem item : itemTransfers) {
                                if (item.taskId.equals(taskId)) {
                                    itemTransfer = item;
                                    break;
                                }
                            }
                        }
                        if (itemTransfer == null) {
                            throw new IOException("itemTransfer is null!");
                        }
                        // A cancelled or paused item skips reading, and the loop goes back to
                        // accept.
                        if (itemTransfer.isCancelled() || itemTransfer.isPaused()) {
                            continue;
                        }

                        startItem(itemTransfer);
                        // update state
                        if (listener != null) {
                            listener.onItemStart(itemTransfer);
                        }

                        // A FileSystemException here is not caught locally, so it ends the thread
                        // through the outer catch.
                        fileSystem.mkdirs(PathUtils2.getParentPath(localPath));
                        OutputStream out = null;
                        DataInputStream in = null;
                        boolean failureLogged = false;
                        try {
                            out = FileSystemManager.getInstance().getOutputStream(localPath);
                            in = new DataInputStream(accept.getInputStream());
                            while (true) {
                                int count = in.read(buffer);
                                // read returns -1 at the end of the stream, and this loop treats
                                // any count at or below zero the same way.
                                if (count <= 0) {
                                    out.flush();
                                    // 等待发送方的reqEndFile，或该项不再进行
                                    boolean finished = false;
                                    // Waits until reqEndFile has set enabled, then queues
                                    // resEndFile with status 200. The wait also ends without a
                                    // reply when any item of this task id is not isDone(). If the
                                    // session stops first, finished stays false.
                                    while (!finished && !resumeIfRequested() && !isInterrupted()
                                        && socket.isConnected()) {
                                        synchronized (ListItem.class) {
                                            if (pendingFile.enabled) {
                                                Map<String, Object> extras = new HashMap<>();
                                                Map<String, Object> fileMap = new HashMap<>();
                                                extras.put("file", fileMap);
                                                String filePath = pendingFile.title;
                                                putFileInfo(new LocalFile(new File(filePath)), localRoot, fileMap);
                                                // Replaces the path from putFileInfo with the path
                                                // relative to localRoot. For example,
                                                // "/sdcard/Recv/Pics/a.jpg" becomes "Pics/a.jpg".
                                                fileMap.put("path", filePath.replaceFirst(Pattern.quote(localRoot), ""));
                                                fileMap.put("taskID", pendingFile.taskId);
                                                queueCommand("resEndFile",
                                                    BaseViewWrapper.buildMessage("resEndFile", 200, extras));
                                                finished = true;
                                            } else {
                                                boolean stopped = false;
                                                synchronized (itemTransfers) {
                                                    for (TransferItem ti : itemTransfers) {
                                                        if (pendingFile.taskId.equals(ti.taskId) && !ti.isDone()) {
                                                            stopped = true;
                                                        }
                                                    }
                                                }
                                                finished = stopped;
                                            }
                                        }
                                    }
                                    // A finished wait leaves the read loop and reaches the
                                    // counting below. A wait that ends because the session stopped
                                    // logs reason 1 and throws, so the catch deletes the file.
                                    if (finished) {
                                        break;
                                    }
                                    failureLogged = true;
                                    TransferStats.logReceiveFailed(itemTransfer.getRemote().path, false, 1);
                                    throw new IOException("thread interrupted or task stopped or socket closed");
                                }

                                if (isInterrupted() || resumeIfRequested() || !accept.isConnected()) {
                                    failureLogged = true;
                                    TransferStats.logReceiveFailed(itemTransfer.getRemote().path, false, 1);
                                    throw new IOException("thread interrupted or task stopped or socket closed");
                                }
                                if (itemTransfer.isCancelled()) {
                                    failureLogged = true;
                                    TransferStats.logReceiveFailed(itemTransfer.getRemote().path, false, 2);
                                    throw new IOException("reading data, but itemTransfer is canceled");
                                }

                                try {
                                    out.write(buffer, 0, count);
                                } catch (Exception e) {
                                    failureLogged = true;
                                    TransferStats.logReceiveFailed(itemTransfer.getRemote().path, false, 3);
                                    throw new IOException(e);
                                }
                                // timeStamp keeps the running byte total for the whole item across
                                // all its files, and progress is reported against the item's
                                // length.
                                itemTransfer.getRemote().timeStamp += count;

                                bytesReceived += count;
                                float elapsedSeconds = (System.currentTimeMillis() - startTime) /
                                    1000.0f;
                                int speed = (int) (bytesReceived / elapsedSeconds);

                                if (listener != null) {
                                    listener.onItemProgress(itemTransfer,
                                        itemTransfer.getRemote().timeStamp, itemTransfer.length, speed);
                                }
                            }
                        } catch (Exception e) {
                            synchronized (ListItem.class) {
                                pendingFile.selected = true;
                            }
                            // remove the partial file
                            try {
                                fileSystem.delete(localPath);
                            } catch (FileSystemException ignored) {
                            }

                            // update error state
                            if (listener != null) {
                                synchronized (itemTransfers) {
                                    Iterator<TransferItem> iterator = itemTransfers.iterator();
                                    while (iterator.hasNext()) {
                                        TransferItem item = iterator.next();
                                        if (!item.taskId.equals(this.taskId) || item.isCancelled()) {
                                            continue;
                                        }

                                        if (!failureLogged) {
                                            TransferStats.logReceiveFailed(item.getRemote().path, false, -1);
                                        }
                                        listener.onItemFailed(item);
                                        item.setState(5);
                                        break;
                                    }
                                }
                            }

                            // task reset
                            itemTransfer.getRemote().timeStamp = 0;
                            // Skips the success counting. The finally block still closes the file,
                            // the stream and the data socket first.
                            continue;
                        } finally {
                            IoUtils.closeOutputStream(out);
                            IoUtils.closeInputStream(in);
                            IoUtils.closeSocket(accept);
                        }

                        // update state
                        synchronized (itemTransfers) {
                            for (TransferItem item : itemTransfers) {
                                if (!item.taskId.equals(taskId)) {
                                    continue;
                                }

                                if (!item.isCancelled() && !item.isPaused()) {
                                    item.count++;
                                    if (item.count >= item.total) {
                                        if (listener != null) {
                                            listener.onItemDone(item);
                                        }

                                        TransferStats.logReceiveSuccess(item.getRemote().path,
                                            item.getRemote().isFolder);

                                        reportReceiveFinished(item);

                                        item.setState(2);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (IOException | FileSystemException e1) {
                IoUtils.closeServerSocket(serverSocket);
            }
        }

    }

    /**
     * Records the received entry under its full local path with the value 1. reportSendFinished
     * passes 0 in the same place.
     */
    private void reportReceiveFinished(TransferItem item) {
        int fileType = FileTransferManager.getInstance().getFileType(
            item.getRemote().fullPath);
        FileTransferManager.getInstance().recordTransfer(
            item.getRemote().fullPath, fileType,
            System.currentTimeMillis(), this.deviceName, 1,
            FileTransferProcessActivity.transferSessionName, null);
    }

    /**
     * Records the sent entry under its display path, with the displayname extra or the path as the
     * name.
     */
    private void reportSendFinished(TransferItem item) {
        String path = item.getSendItem().file.getDisplayPath();
        String name = getDisplayName(item.getSendItem().file);
        int fileType = FileTransferManager.getInstance().getFileType(path);
        FileTransferManager.getInstance()
            .recordTransfer(path, fileType, System.currentTimeMillis(),
                this.deviceName, 0, FileTransferProcessActivity.transferSessionName, name);
    }

    /**
     * Reads control lines until end of stream, a lost socket, a stop or input shutdown. It parses
     * each line as JSON, dispatches on "msg", and queues replies through queueCommand. An
     * exception on one line is handled in the catch, and reading goes on.
     */
    public class ReaderThread extends Thread {
        private BufferedReader reader;
        /**
         * This side's ReceiverThread port, sent to the peer in every resSendFile.
         */
        private final int port;

        public ReaderThread(int port) {
            super("TransferReaderWorker-" + readerCounter.getAndIncrement());
            this.port = port;
        }

        /**
         * Tries up to three times, with a 1500 ms timeout each, and stops at the first success.
         */
        private boolean isHostReachable() {
            boolean reachable = false;
            int i = 0;
            do {
                try {
                    reachable = InetAddress.getByName(targetHost).isReachable(1500);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                i++;
            } while (!reachable && i < 3);
            return reachable;
        }

        /**
         * Marks the first batch whose reqID matches. An unknown id changes nothing.
         */
        private void markTaskReady(String taskId) {
            synchronized (taskQueue) {
                for (TaskInfo task : taskQueue) {
                    if (taskId.equals(task.taskId)) {
                        task.ready = true;
                        break;
                    }
                }
            }
        }

        /**
         * The reader must be assigned before start, because run reads it straight away.
         */
        public synchronized void startWithReader(BufferedReader br) {
            reader = br;
            super.start();
        }

        @Override
        public void run() {
            while (socket.isConnected() && !isInterrupted() && !resumeIfRequested() &&
                !socket.isInputShutdown()) {
                try {
                    String line = reader.readLine();

                    if (line == null) {
                        break;
                    }
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    JSONObject msgObject = new JSONObject(line);
                    String command = msgObject.optString("msg");

                    // reqTasksInfo
                    if ("reqTasksInfo".equals(command)) {
                        // Each entry becomes a ReceiveItem: fullPath is localRoot plus the name,
                        // total is the sender's itemsCount, and requestId is the batch reqID. The
                        // reply echoes that reqID so that the sender's markTaskReady unlocks the
                        // batch.
                        JSONObject data = msgObject.optJSONObject("data");
                        JSONArray tasks = data.optJSONArray("tasks");

                        List<ReceiveItem> items = new ArrayList<>();
                        for (int i = 0, count = tasks.length(); i < count; i++) {
                            JSONObject file = tasks.optJSONObject(i);
                            ReceiveItem ti = new ReceiveItem();
                            String filePath = file.optString("name");

                            ti.fullPath = localRoot + filePath; // partial path -> full path
                            ti.length = file.optLong("length");
                            ti.taskId = file.optString("taskID");
                            ti.requestId = data.optString("reqID");
                            ti.total = file.optInt("itemsCount");
                            ti.isFolder = "folder".equals(file.optString("type"));
                            ti.path = filePath;

                            items.add(ti);
                        }

                        synchronized (itemTransfers) {
                            itemTransfers.addAll(items);
                        }

                        Map<String, Object> param = new HashMap<>();
                        param.put("reqID", data.optString("reqID"));
                        queueCommand("resTasksInfo", BaseViewWrapper.buildMessage("resTasksInfo", 200, param));

                        if (listener != null) {
                            listener.onAddReceiveItems(items);
                        }

                    } else if ("reqSendFile".equals(command)) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("port", this.port);

                        // Waits until the ReceiverThread has finished the previous upload. A
                        // cancelled item with the ReceiverThread's task id also releases it.
                        // Thread.interrupted clears the flag, and returning ends the reader.
                        while (!receiverThread.ready) {
                            if (resumeIfRequested() || Thread.interrupted()) {
                                return;
                            }
                            synchronized (itemTransfers) {
                                for (TransferItem ti : itemTransfers) {
                                    if (receiverThread.taskId.equals(ti.taskId) && ti.isCancelled()) {
                                        receiverThread.ready = true;
                                    }
                                }
                            }
                        }
                        String requestedPath = msgObject.optJSONObject("data").optJSONObject("file")
                            .optString("path");
                        // Paths that resolve outside localRoot are refused with code 403. The
                        // ReceiverThread is not involved, and reading goes on with the next line.
                        if (!isInsideReceiveRoot(requestedPath)) {
                            String msg = BaseViewWrapper.buildMessage("resSendFile", 403, param);
                            queueCommand("resSendFile", msg);
                            continue;
                        }
                        if (receiverThread.handleSendFile(msgObject)) {
                            param.put("port", -2); // no data connection needed
                        }
                        String msg = BaseViewWrapper.buildMessage("resSendFile", 200, param);
                        queueCommand("resSendFile", msg);

                    } else if ("resConnect".equals(command) || "reqConnect".equals(command)) {
                        // nothing to do
                    } else if ("resTasksInfo".equals(command)) {
                        JSONObject data = msgObject.optJSONObject("data");
                        String reqId = data.optString("reqID");
                        markTaskReady(reqId);

                    } else if ("resSendFile".equals(command)) {
                        synchronized (CountedItem.class) {
                            if (msgObject.optInt("code") == 200) {
                                JSONObject data = msgObject.optJSONObject("data");
                                currentItem.count = data.optInt("port", -1);
                            } else {
                                currentItem.count = -1;
                            }
                        }

                    } else if ("resEndFile".equals(command)) {
                        // Closes the current exchange, so the SenderThread can send the next file.
                        // The file then counts against the first item of this task id that is
                        // isDone(), and the item completes when its count reaches its total.
                        JSONObject data = msgObject.optJSONObject("data");
                        JSONObject file = data.optJSONObject("file");
                        String taskID = file.optString("taskID");

                        synchronized (CountedItem.class) {
                            currentItem.cancelled = true;
                        }

                        synchronized (itemTransfers) {
                            Iterator<TransferItem> iterator = itemTransfers.iterator();
                            while (iterator.hasNext()) {
                                TransferItem ti = iterator.next();
                                if (!ti.taskId.equals(taskID) || !ti.isDone()) {
                                    continue;
                                }

                                ti.count++;
                                if (ti.count >= ti.total) {
                                    if (listener != null) {
                                        listener.onItemDone(ti);
                                    }

                                    TransferStats.logSendSuccess(getDisplayName(ti.getSendItem().file),
                                        ti.getSendItem().file.getFileType().isDirectory());
                                    reportSendFinished(ti);
                                    ti.setState(2);
                                }
                                break;
                            }
                        }
                    } else if ("reqEndFile".equals(command)) {
                        // Spins until the ReceiverThread marks the pending file as selected, then
                        // sets enabled so the ReceiverThread can answer resEndFile. No other
                        // message is read while it spins.
                        while (true) {
                            synchronized (ListItem.class) {
                                if (pendingFile.selected) {
                                    pendingFile.enabled = true;
                                    break;
                                }
                            }
                        }
                    } else if ("reqCancelTask".equals(command)) {
                        // Unlike the local cancel in processMessageQueue, this updates every item
                        // with the task id and resets its count. timeStamp is also reset on
                        // restartable items.
                        JSONObject data = msgObject.optJSONObject("data");
                        String taskId = data.optString("taskID");

                        synchronized (itemTransfers) {
                            Iterator<TransferItem> iterator = itemTransfers.iterator();
                            while (iterator.hasNext()) {
                                TransferItem ti = iterator.next();
                                if (!ti.taskId.equals(taskId)) {
                                    continue;
                                }

                                ti.setState(3);
                                ti.count = 0;
                                if (ti.isRestartable()) {
                                    ti.getRemote().timeStamp = 0;
                                }
                                if (listener != null) {
                                    listener.onItemCancel(ti);
                                }
                            }
                        }
                    } else if ("reqResumeTask".equals(command)) {
                        // Sets every item with the task id to state 4. If the ReceiverThread's
                        // current task matches, ready is set so a held reqSendFile can go on.
                        JSONObject data = msgObject.optJSONObject("data");
                        String taskId = data.optString("taskID");

                        synchronized (itemTransfers) {
                            Iterator<TransferItem> iterator = itemTransfers.iterator();
                            while (iterator.hasNext()) {
                                TransferItem ti = iterator.next();
                                if (!ti.taskId.equals(taskId)) {
                                    continue;
                                }
                                ti.setState(4);

                                if (listener != null) {
                                    listener.onItemResume(ti);
                                }

                                if (receiverThread.taskId.equals(taskId)) {
                                    receiverThread.ready = true;
                                }
                            }
                        }
                    } else if ("reqDisconnect".equals(command)) {
                        // Every unfinished item becomes state 5 and is logged with reason 5: a
                        // restartable item as a receive failure, any other as a send failure. The
                        // listener then learns that the target disconnected.
                        synchronized (itemTransfers) {
                            Iterator<TransferItem> iterator = itemTransfers.iterator();
                            while (iterator.hasNext()) {
                                TransferItem ti = iterator.next();
                                if (!ti.isFinished()) {
                                    ti.setState(5);
                                    if (ti.isRestartable()) {
                                        TransferStats.logReceiveFailed(ti.getRemote().path,
                                            ti.getRemote().isFolder, 5);
                                    } else {
                                        TransferStats.logSendFailed(getDisplayName(ti.getSendItem().file),
                                            ti.getSendItem().file.getFileType().isDirectory(), 5);
                                    }
                                    if (listener != null) {
                                        listener.onItemFailed(ti);
                                    }
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onTargetDisconnect();
                        }
                    }
                } catch (Exception e) {
                    // A "connection abort" socket error cancels the task. In the receiving role,
                    // the 10 s read timeout set in runReceiver cancels only when the host also
                    // fails the reachability probe. Any other error skips that line, and reading
                    // goes on.
                    if (e instanceof SocketException &&
                        e.getMessage().contains("connection abort")) {
                        cancel();
                    }
                    if (isReceiver && (e instanceof SocketTimeoutException)) {
                        if (!isHostReachable()) {
                            cancel();
                        }
                    }
                }
            }
        }

    }

    /**
     * Callbacks run on the worker threads, not the UI thread.
     */
    public void setListener(FileTransferListener listener) {
        this.listener = listener;
    }

    /**
     * Both paths are canonicalized, so ".." segments and symbolic links are resolved before the
     * prefix test. Adding the separator stops "/sdcard/Recv2" from passing for "/sdcard/Recv".
     * With root "/sdcard/Recv", "../x" resolves to "/sdcard/x" and is refused, while "Pics/a.jpg"
     * passes. An IOException counts as outside.
     */
    private boolean isInsideReceiveRoot(String relativePath) {
        try {
            String root = new File(localRoot).getCanonicalPath();
            String target = new File(localRoot, relativePath).getCanonicalPath();
            return target.equals(root) || target.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * No extras are attached, so processMessageQueue only writes these messages.
     */
    private void queueCommand(String command, String message) {
        synchronized (messageQueue) {
            PendingMessage msg = new PendingMessage();
            msg.command = command;
            msg.message = message;
            messageQueue.offer(msg);
        }
    }

    /**
     * Returns the result's value, or the boxed Integer -1 when there is no result or data.
     */
    protected Object getErrorData(TaskEvent event) {
        return event != null && event.data != null ? ((TaskEvent.MessageResult) event.data).value
            : -1;
    }

    protected String getErrorText(TaskEvent event) {
        return event != null && event.data != null ? ((TaskEvent.MessageResult) event.data).text
            : null;
    }

    protected String getSuccessMessage() {
        return getDescription() + " " + activity.getString(R.string.done);
    }

    protected String getErrorMessage() {
        return getDescription() + " " + activity.getString(R.string.task_send_failed);
    }

    public InetAddress getAddress() {
        return address;
    }

    /**
     * Appends CRLF, so each message is one line for readLine on the peer. getBytes uses the
     * platform default charset. Any failure, including a null stream before setup, is rethrown as
     * IOException.
     */
    private void writeMessage(String message) throws IOException {
        synchronized (writeLock) {
            String msgWithTrailer = message + "\r\n";
            try {
                output.write(msgWithTrailer.getBytes());
            } catch (Exception e) {
                throw new IOException("write msg failed.", e);
            }
        }
    }

    /**
     * The taskID extra makes processMessageQueue mark the local item cancelled, and close the
     * current exchange, just before reqCancelTask goes out.
     */
    public void requestCancelTask(TransferItem ti) {
        Map<String, Object> param = new HashMap<>();
        param.put("taskID", ti.taskId);
        String msg = BaseViewWrapper.buildMessage("reqCancelTask", -1, param);

        PendingMessage pending = new PendingMessage();
        pending.command = "reqCancelTask";
        pending.message = msg;
        pending.extras.put("taskID", ti.taskId);
        enqueueMessage(pending);
    }

    /**
     * Same path as requestCancelTask, but processMessageQueue sets state 4 and calls onItemResume.
     */
    public void requestResumeTask(TransferItem ti) {
        Map<String, Object> param = new HashMap<>();
        param.put("taskID", ti.taskId);
        String msg = BaseViewWrapper.buildMessage("reqResumeTask", -1, param);

        PendingMessage pending = new PendingMessage();
        pending.command = "reqResumeTask";
        pending.message = msg;
        pending.extras.put("taskID", ti.taskId);
        enqueueMessage(pending);
    }

    private void enqueueMessage(PendingMessage message) {
        synchronized (messageQueue) {
            messageQueue.offer(message);
        }
    }

    /**
     * reqID is the current time in milliseconds. Each file's relative path has its leading and
     * trailing slash stripped to form "name", so "/Pics/" becomes "Pics". Each SendItem gets the
     * task id millis + "_" + the file's hashCode, with length and total taken from putFileInfo.
     * The batch only reaches taskQueue when processMessageQueue sends it.
     */
    public void sendTasksInfo(List<FileObject> files) {
        Map<String, Object> param = new HashMap<>();
        List<Map<String, Object>> tasks = new ArrayList<>();
        param.put("tasks", tasks);

        String requestId = String.valueOf(System.currentTimeMillis());
        param.put("reqID", requestId);
        List<SendItem> items = new ArrayList<>();

        for (FileObject file : files) {
            String basePath = PathUtils2.getParentPath(file.getDisplayPath());
            Map<String, Object> fileMap = new HashMap<>();
            putFileInfo(file, basePath, fileMap);

            String path = fileMap.get("path").toString();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            fileMap.put("name", path);
            tasks.add(fileMap);

            SendItem sendItem = new SendItem();
            sendItem.file = file;
            long taskIdTime = System.currentTimeMillis();
            sendItem.taskId = taskIdTime + "_" + sendItem.file.hashCode();
            fileMap.put("taskID", sendItem.taskId);

            // putFileInfo stores these as a boxed long and int, so the casts match.
            sendItem.length = (Long) fileMap.get("length");
            sendItem.total = (Integer) fileMap.get("itemsCount");
            sendItem.requestId = requestId;

            items.add(sendItem);
        }

        String msg = BaseViewWrapper.buildMessage("reqTasksInfo", -1, param);

        PendingMessage pending = new PendingMessage();
        pending.command = "reqTasksInfo";
        pending.message = msg;
        pending.extras.put("tasks", files);
        pending.extras.put("reqID", requestId);
        pending.extras.put("items", items);

        enqueueMessage(pending);
        TransferStats.logStartSend(files);
    }

    /**
     * path is the parent path with the basePath prefix removed, then a "/" and the display or file
     * name. A directory is walked completely each call: lengths of non-directory entries are
     * summed, and every entry the walk yields adds to itemsCount. A regular file gives its own
     * length and a count of 1.
     */
    private void putFileInfo(FileObject file, String basePath, Map<String, Object> fileMap) {
        String fileName = PathUtils2.getFileName(file.getDisplayPath());
        String relPath = PathUtils2.getParentPath(file.getDisplayPath()).replaceFirst(Pattern.quote(basePath), "");
        if (!relPath.endsWith("/")) {
            relPath += "/";
        }
        if (file.getExtra("displayname") != null) {
            fileName = (String) file.getExtra("displayname");
        }
        relPath += fileName;
        fileMap.put("path", relPath);

        long itemsLength = 0;
        int itemsCount = 0;
        String itemsType = "file";
        if (file.getFileType().isDirectory()) {
            FileIterator it2 = new FileIterator(file);
            FileObject item;
            while ((item = it2.next()) != null) {
                if (!item.getFileType().isDirectory()) {
                    itemsLength += item.length();
                }
                itemsCount++;
            }
            itemsType = "folder";
        } else {
            itemsLength = file.length();
            itemsCount = 1;
        }

        fileMap.put("length", itemsLength);
        fileMap.put("type", itemsType);
        fileMap.put("itemsCount", itemsCount);
        fileMap.put("md5", "fake");
    }

    /**
     * Copies the input list, then clears and drops the original, so each role consumes its input
     * once.
     */
    @Override
    public boolean doWork() {
        if (isReceiver) {
            List<ReceiveItem> files = new ArrayList<>(remoteTasks);
            remoteTasks.clear();
            remoteTasks = null;
            return runReceiver(files);
        } else {
            List<FileObject> files = new ArrayList<>(selectedFiles);
            selectedFiles.clear();
            selectedFiles = null;
            return runSender(files);
        }
    }

    /**
     * The first walk counts regular files and their bytes, checking for cancellation at each step.
     * When the walk ends, the whole session runs inside that branch. Every exit returns false, and
     * the finally block always sends reqDisconnect, stops the threads and sets state 5.
     */
    private boolean runSender(List<FileObject> files) {
        stats.count = 0;
        stats.total = 0;
        stats.message = activity.getString(R.string.connecting_to_host) + targetHost;
        notifyHandlers(stats);
        Task task = Task.current();
        FileIterator it = new FileIterator(files);
        FileObject item;
        long total = 0;
        while (true) {
            if (task != null && task.resumeIfRequested()) {
                TransferStats.logConnectFailed("cancel", senderName);
                return false;
            }

            item = it.next();
            if (item == null) {
                stats.size = total;
                // The title becomes the first file's displayname or name, with "..." added when
                // more than one was selected.
                if (files.get(0).getExtra("displayname") != null) {
                    stats.title = (String) files.get(0).getExtra("displayname");
                } else {
                    stats.title = files.get(0).getName();
                }
                int count = files.size();
                if (count > 1) {
                    stats.title += "...";
                }
                notifyHandlers(stats);
                putParam("size", total);

                boolean forSocket = true;
                SenderThread sender = null;
                try {
                    InetAddress address = InetAddress.getByName(targetHost);
                    socket = new Socket();
                    // Fails with a SocketTimeoutException after 10 seconds, which is logged as
                    // "tout".
                    socket.connect(new InetSocketAddress(address, port), 10000);

                    if (!socket.isConnected()) {
                        throw new SocketTimeoutException("connect timeout!");
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    output = new DataOutputStream(socket.getOutputStream());

                    Map<String, Object> param = new HashMap<>();
                    param.put("device", "Android");
                    param.put("version", 1);
                    param.put("name", deviceName);
                    // Written directly because processMessageQueue is not running yet. The first
                    // line back must be resConnect with code 200, or the session returns without
                    // confirmConnect. A reply that is not valid JSON throws into the catch.
                    writeMessage(BaseViewWrapper.buildMessage("reqConnect", -1, param));

                    String line = br.readLine();
                    JSONObject msg = new JSONObject(line);
                    if (!"resConnect".equals(msg.optString("msg")) || msg.optInt("code") != 200) {
                        return false;
                    }

                    msg.optString("device");
                    msg.optInt("version");
                    msg.optString("name");

                    writeMessage(BaseViewWrapper.buildMessage("confirmConnect", 200, param));
                    // Exceptions after this point are no longer logged as connect failures.
                    forSocket = false;

                    TransferStats.logConnectSuccess(senderName);
                    // Started early: the thread polls findReadyTask until resTasksInfo marks the
                    // batch ready.
                    sender = new SenderThread();
                    sender.start();

                    // Port 0 asks for any free port. That port goes to the peer in resSendFile, so
                    // this side can also receive files.
                    ServerSocket serverSocket = new ServerSocket(0);
                    int portNumber = serverSocket.getLocalPort();
                    if (portNumber > 0) {
                        receiverThread = new ReceiverThread(serverSocket);
                        receiverThread.start();

                        readerThread = new ReaderThread(portNumber);
                        readerThread.startWithReader(br);

                        // The batch is queued first. processMessageQueue then sends it and blocks
                        // until the session stops.
                        sendTasksInfo(files);
                        processMessageQueue();

                        return false;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    if (forSocket) {
                        if (e instanceof SocketTimeoutException) {
                            TransferStats.logConnectFailed("tout", senderName);
                        } else {
                            TransferStats.logConnectFailed("exc", senderName);
                        }
                    }
                    return false;
                } finally {
                    try {
                        writeMessage(BaseViewWrapper.buildMessage("reqDisconnect", -1, null));
                    } catch (IOException ignored) {
                    }
                    IoUtils.interruptThread(readerThread);
                    IoUtils.interruptThread(sender);
                    if (receiverThread != null) {
                        receiverThread.closeServer();
                    }
                    IoUtils.interruptThread(receiverThread);
                    IoUtils.closeSocket(socket);
                    setState(5);
                }
            }
            if (item.getFileType() == FileType.FILE) {
                stats.count++;
                total += item.length();
            }
        }
    }

    /**
     * Wraps the accepted control socket. The 10 s read timeout makes the ReaderThread's readLine
     * throw periodically, and that is when it checks reachability.
     */
    private boolean runReceiver(List<ReceiveItem> files) {
        Socket sSocket = this.socket;
        try {
            sSocket.setSoTimeout(10000);
            // for message sending
            output = new DataOutputStream(sSocket.getOutputStream());

            // for message reading
            BufferedReader reader = new BufferedReader(new InputStreamReader(sSocket.getInputStream()));

            SenderThread sender = null;
            ServerSocket serverSocket = null;
            try {
                // receiver connection
                serverSocket = new ServerSocket(0);
                receiverThread = new ReceiverThread(serverSocket);
                receiverThread.start();

                int portNumber = serverSocket.getLocalPort();
                // A port of 0 ends the session before anything is queued.
                if (portNumber == 0) {
                    return false;
                }

                if (listener != null) {
                    listener.onAddReceiveItems(files);
                }
                synchronized (itemTransfers) {
                    itemTransfers.addAll(files);
                }
                readerThread = new ReaderThread(portNumber);
                Map<String, Object> param = new HashMap<>();
                param.put("reqID", requestId);
                // The first queued message acknowledges the request id received when the
                // connection was accepted, so the peer marks that batch ready.
                queueCommand("resTasksInfo", BaseViewWrapper.buildMessage("resTasksInfo", 200, param));

                // Started so this side can send too. It polls until a batch is queued with
                // sendTasksInfo.
                sender = new SenderThread();
                sender.start();
                readerThread.startWithReader(reader);

                processMessageQueue();
                return false;
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    writeMessage(BaseViewWrapper.buildMessage("reqDisconnect", -1, null));
                } catch (IOException ignored) {
                }
                IoUtils.closeOutputStream(output);
                IoUtils.closeReader(reader);
                IoUtils.closeSocket(sSocket);
                IoUtils.closeServerSocket(serverSocket);
                IoUtils.interruptThread(sender);
                if (receiverThread != null) {
                    receiverThread.closeServer();
                }
                IoUtils.interruptThread(receiverThread);
                IoUtils.interruptThread(readerThread);
                setState(5);
            }
        } catch (IOException e) {
            // Only setup failures land here, such as setSoTimeout or opening the streams. The
            // result is code 10000 with a message.
            setResult(10000, new TaskEvent.MessageResult("Sender disconnected.", e));
            return false;
        }
    }

    /**
     * Marks the target address as transferring on the change from state 1 to 2, and clears the
     * mark on the change from 2 to 4 or 5. It also adds progressListener for the user-visible
     * messages, then starts the task.
     */
    public static FileTransferSession startSender(
        Activity activity, List<FileObject> selectedFiles, String targetHost, int port,
        String deviceName, String description, String senderName) {
        FileTransferSession sender = new FileTransferSession(activity, selectedFiles, targetHost,
            port, deviceName, description, senderName);
        sender.addStateListener(new TaskListener() {
            @Override
            public void onStateChanged(Task task, int oldState, int newState) {
                FileTransferSession session = (FileTransferSession) task;
                InetAddress address = session.getAddress();
                if (oldState == 1 && newState == 2 &&
                    address != null) {
                    ConnectionUtils.markTransferring(address, true);
                } else if (oldState == 2 &&
                    (newState == 4 || newState == 5)) {
                    if (address != null) {
                        ConnectionUtils.markTransferring(address, false);
                    }
                }
            }
        });
        sender.addStateListener(sender.progressListener);
        sender.start();
        return sender;
    }

    /**
     * Starts the receiving role with no state listeners, so no toasts or transferring marks
     * follow.
     */
    public static FileTransferSession startReceiver(Activity activity, TransferServer.SessionArgs args) {
        FileTransferSession receiver = new FileTransferSession(activity, args);
        receiver.start();
        return receiver;
    }
}
