/*
 * Runs one TCP listener on a fixed port that takes file-transfer offers from nearby devices and
 * turns each offer into a request that the user confirms or that starts at once. A background
 * thread accepts one connection at a time and reads its first line. A JSON line goes to a
 * connect-then-tasks handshake, and any other line goes to an HTTP-like parser for GET hostname,
 * MYPOST offers and OFFLINE notices. Each offer becomes a ReceiveRequest or MoveTask.ShareRequest
 * that owns the open socket, and dialogs posted to the main thread or the transfer screens answer
 * it later. getInstance and stop create and tear down the listener under one lock, and a broadcast
 * receiver releases or recreates the entries in sessions as screen and network state change.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.R;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.DeviceInfo;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.NotEnoughSpaceDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.usb.UsbFsException;
import com.pelvorix.fs.impl.usb.UsbStorage;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.fs.util.IoUtils;

import app.core.Actions;
import app.core.FileIconHelper;
import app.core.MoveTask;
import app.core.NearbyDevices;
import app.core.ReceiveItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields hold the single listener and its service sessions. Instance fields hold the
 * connection the accept thread is handling at the moment, and the dialogs and handlers below also
 * read those fields.
 */
public class FileTransferServer {
    /**
     * Keyed by the media type passed to Actions; createSessions fills keys 1 and 3. It is read and
     * changed only inside synchronized(lock), on the threads started by releaseSessions and
     * createSessions.
     */
    private static final SparseArray<Actions> sessions = new SparseArray<>();
    /**
     * Non-null while a listener is bound. getInstance uses it to refuse a second listener, and
     * stop closes it, which makes accept throw and ends the accept thread.
     */
    private static ServerSocket serverSocket = null;
    /**
     * The constructor replaces the initial text with the name from settings. The accept thread
     * then switches to the device model if the name still equals the initial text. The name is
     * sent in resConnect replies, GET hostname replies and service registration.
     */
    public static String deviceName = "ESuser";
    /**
     * Registered by getInstance when the listener is first created, and unregistered by stop.
     */
    private static BroadcastReceiver networkReceiver = null;
    /**
     * Guards instance, serverSocket and sessions, so that creation, teardown and session changes
     * never interleave.
     */
    private static final Object lock = new Object();
    private static FileTransferServer instance = null;
    /**
     * startTransfer sets this for JSON-protocol requests instead of writing a reply on the socket.
     * It is cleared when startTransfer fails or when the accept loop catches an exception.
     */
    public static ReceiveTaskManager.ReceiveRequest pendingTransfer = null;
    /**
     * Used both for binding the listener and for the port advertised by each session in
     * createSessions.
     */
    public static int port = 42135;
    /** The address the server listens on; null: every address of this phone (a run on one machine sets loopback). */
    public static java.net.InetAddress bindAddress = null;
    /**
     * Overwritten on every accept. Handlers set it to null once a request object has taken the
     * socket, so the loop's finally block no longer closes that connection.
     */
    private Socket clientSocket = null;
    /**
     * Reads through DataInputStream without extra buffering, because readLine pulls one byte at a
     * time and bytes after the headers are still unread on the socket.
     */
    private DataInputStream input = null;
    private DataOutputStream output = null;
    /**
     * Passed to every request constructor as its root, with a trailing slash added when missing.
     */
    private final String rootPath = AppPaths.getRootPath();
    /**
     * Starting folder of the folder picker. FolderPickerDialog.onClick replaces it with the last
     * folder the user confirmed, so the next picker opens there.
     */
    private String targetPath = AppPaths.getRootPath();

    /**
     * Lets the user choose where a ShareRequest is saved, checks free space there, and starts the
     * MoveTask. The reply to the sender is written only in onDismiss.
     */
    class FolderPickerDialog extends DirectoryPickerDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Set only after MoveTask.execute has run. onDismiss reads it to choose between 200 with
         * the socket kept open and 404 with the socket closed.
         */
        boolean confirmed = false;
        MoveTask.ShareRequest request;

        public FolderPickerDialog(Activity context, String aPath, FileObjectFilter filter, MoveTask.ShareRequest r) {
            super(context, aPath, filter);
            this.request = r;
            setNavigationMode(7);
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Stored on the server, not just on the request, so the next picker starts in this
            // folder.
            FileTransferServer.this.targetPath = getCurrentPath();
            // Stays 0 when either lookup below throws. Any request with a positive totalSize is
            // then refused as not fitting.
            long availableSpace = 0;
            if (PathUtils2.isUsbPath(FileTransferServer.this.targetPath)) {
                try {
                    // Index 0 of the USB space info is taken as the free byte count.
                    availableSpace = UsbStorage.getSpaceInfo(FileTransferServer.this.targetPath)[0];
                } catch (UsbFsException e) {
                }
            } else {
                long freeBlocks = 0;
                long blockSize = 0;
                try {
                    StatFs sf = new StatFs(FileTransferServer.this.targetPath);
                    blockSize = sf.getBlockSize();
                    freeBlocks = sf.getAvailableBlocks();
                } catch (Exception e2) {
                }
                // Both factors are long, so the product does not overflow int: 4096-byte blocks
                // times 2500 free blocks gives 10,240,000 bytes.
                availableSpace = freeBlocks * blockSize;
            }
            // When the files do not fit, the dialog shows both sizes and confirmed stays false, so
            // onDismiss answers 404 and closes the socket.
            if (this.request.totalSize > availableSpace) {
                Activity ac = ESActivity.getTopActivity();
                if (ac != null) {
                    new NotEnoughSpaceDialog(ac, this.request.totalSize, availableSpace, FexApplication.getInstance().getString(2131822216), FexApplication.getInstance().getString(2131822457)).show();
                }
                close();
                return;
            }
            // MoveTask gets the folder with a trailing slash, so "/sdcard/Download" becomes
            // "/sdcard/Download/".
            if (!FileTransferServer.this.targetPath.endsWith("/")) {
                this.request.targetDir = FileTransferServer.this.targetPath + "/";
            }
            // Without a foreground activity no move starts and confirmed stays false, so the
            // sender still gets a 404 when the dialog goes away.
            if (ESActivity.getTopActivity() != null) {
                MoveTask.execute(ESActivity.getTopActivity(), this.request, true);
                this.confirmed = true;
            }
            close();
        }

        @Override
        public void onDismiss(DialogInterface arg0) {
            // Every way the dialog closes passes through here, so the sender gets exactly one
            // answer. A 200 keeps the socket open for the MoveTask that onClick started.
            if (!this.confirmed) {
                FileTransferServer.this.sendResponseAsync(this.request.socket, 404, "Not found", true);
            } else {
                FileTransferServer.this.sendResponseAsync(this.request.socket, 200, "OK", false);
            }
            super.close();
        }
    }

    /**
     * Asks the user about a ShareRequest, which handleHttp builds for offers with no sender name
     * or for live media. Accepting either opens the stream or hands the request to the folder
     * picker, and any other close answers 404.
     */
    private class PendingRequestDialog extends AppDialog implements DialogInterface.OnClickListener {
        /**
         * Once true, dismiss sends nothing, because another path (the stream reply or the folder
         * picker) now owns the reply.
         */
        boolean accepted = false;
        CheckBox checkBox;
        TextView dateView;
        ImageView iconView;
        TextView messageView;
        MoveTask.ShareRequest request;
        TextView sizeView;

        public PendingRequestDialog(Context context, MoveTask.ShareRequest r) {
            super(context);
            this.request = r;
            // ReceiveDialog uses the same layout and fills it the same way.
            View v = ThemedLayoutInflater.from(FexApplication.getInstance()).inflate(2131493089, null);
            setContentView(v);
            this.messageView = (TextView) v.findViewById(R.id.message);
            this.sizeView = (TextView) v.findViewById(2131298346);
            this.dateView = (TextView) v.findViewById(2131299063);
            this.iconView = (ImageView) v.findViewById(androidx.work.R.id.icon);
            this.checkBox = (CheckBox) v.findViewById(2131298451);
            this.messageView.setText(this.request.title);
            // With more than one file only the first name is shown, followed by "...": three files
            // whose first is "a.jpg" show "a.jpg...".
            if (this.request.fileCount > 1) {
                this.sizeView.setText(this.request.fileName + "...");
            } else {
                this.sizeView.setText(this.request.fileName);
            }
            // The view held in dateView shows the formatted total size.
            this.dateView.setText(FileUtils.formatSize(this.request.totalSize));
            if (this.request.thumbnail != null) {
                // One int per pixel. handleHttp refused any width and height whose byte count
                // would overflow an int, so width times height fits here.
                int[] buffer = new int[(this.request.thumbnailWidth * this.request.thumbnailHeight)];
                // The 0xFF masks stop sign extension: byte 0x80 would otherwise become 0xFFFFFF80
                // and spoil the higher channels. Bytes FF 10 20 30 pack to 0xFF102030.
                for (int i = 0; i < buffer.length; i++) {
                    // Thumbnail bytes are ARGB, four per pixel
                    buffer[i] = ((this.request.thumbnail[i * 4] & 0xFF) << 24) | ((this.request.thumbnail[(i * 4) + 1] & 0xFF) << 16) | ((this.request.thumbnail[(i * 4) + 2] & 0xFF) << 8) | (this.request.thumbnail[(i * 4) + 3] & 0xFF);
                }
                this.iconView.setImageBitmap(Bitmap.createBitmap(buffer, this.request.thumbnailWidth, this.request.thumbnailHeight, Bitmap.Config.ARGB_8888));
            } else if (this.request.type == 2) {
                this.iconView.setImageResource(2131231714);
            } else if (this.request.type == 3) {
                this.iconView.setImageResource(2131232609);
            } else {
                this.iconView.setImageDrawable(FileIconHelper.getIcon(String.valueOf(MimeUtils.getFileType(this.request.fileName))));
            }
            // Because the checkbox is hidden here, isShown() is false in onClick and dontAskAgain
            // ends up false.
            this.checkBox.setVisibility(View.GONE);
        }

        @Override
        public void onClick(DialogInterface dlg, int which) {
            // Only the positive button acts. Any other button leaves accepted false, so the
            // dismiss below answers 404.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MoveTask.ShareRequest shareRequest = this.request;
                // A url is set only for media/realtime offers. Audio and video are opened in a
                // viewer that streams from the sender. Other media types are not opened but are
                // still accepted, and the sender gets 200 with the socket closed.
                if (shareRequest.url != null) {
                    if (MimeUtils.isVideo(shareRequest.fileName) || MimeUtils.isAudio(this.request.fileName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", true);
                        intent.putExtra("configchange", false);
                        intent.setDataAndType(Uri.parse(this.request.url), MimeUtils.getMimeType(MimeUtils.getFileType(this.request.fileName)));
                        try {
                            FileActionUtils.startViewActivity(ESActivity.getTopActivity(), intent, this.request.url);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    this.accepted = true;
                    FileTransferServer.this.sendResponseAsync(this.request.socket, 200, "OK", true);
                } else {
                    // False in practice, since the constructor hid the checkbox.
                    this.request.dontAskAgain = this.checkBox.isShown() && this.checkBox.isChecked();
                    if (ESActivity.getTopActivity() != null) {
                        // The folder picker now owns the reply. If no activity is in front,
                        // accepted stays false and dismiss answers 404.
                        FileTransferServer.this.showFolderPicker(ESActivity.getTopActivity(), 2131232559, FexApplication.getInstance().getString(2131820605), this.request);
                        this.accepted = true;
                    }
                }
            }
            // Goes through the dismiss override below, which sends the 404 unless accepted was
            // set.
            dlg.dismiss();
        }

        @Override
        public void dismiss() {
            // Guarantees one answer per request: 404 with the socket closed unless a positive path
            // already took the reply over.
            if (!this.accepted) {
                FileTransferServer.this.sendResponseAsync(this.request.socket, 404, "Not found", true);
            }
            super.dismiss();
        }
    }

    /**
     * Binds with a backlog of 10 on bindAddress. A bind failure, such as the port already in use,
     * throws out to getInstance before any thread starts.
     */
    private FileTransferServer() throws UnknownHostException, IOException {
        deviceName = AppSettings.getInstance().getDeviceName();
        serverSocket = new ServerSocket(port, 10, bindAddress);
        // A single thread serves connections one after another, so a slow handler, such as one
        // reading a large thumbnail, delays the next accept.
        new Thread() {
            @Override
            public void run() {
                // Done on the accept thread, before the first connection, when settings still held
                // the initial name.
                if (FileTransferServer.deviceName.equals("ESuser")) {
                    FileTransferServer.deviceName = DeviceInfo.getModel();
                }
                while (true) {
                    JSONObject jsonObject = null;
                    try {
                        // After stop closes the server socket, accept throws and the return ends
                        // the thread. This is the loop's only exit.
                        FileTransferServer.this.clientSocket = FileTransferServer.serverSocket.accept();
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        // Each blocking read on this connection may wait at most 10 seconds before
                        // a SocketTimeoutException, which the catch below handles. The timeout
                        // stays set on the socket after a request takes it over.
                        FileTransferServer.this.clientSocket.setSoTimeout(10000);
                        FileTransferServer.this.input = new DataInputStream(FileTransferServer.this.clientSocket.getInputStream());
                        FileTransferServer.this.output = new DataOutputStream(FileTransferServer.this.clientSocket.getOutputStream());
                        // The first line decides the protocol. Text that parses as a JSON object
                        // starts the JSON handshake, and anything else is treated as a request
                        // line such as "MYPOST /a.jpg HTTP/1.1".
                        String line = FileTransferServer.readLine(FileTransferServer.this.input);
                        boolean isJson = true;
                        try {
                            jsonObject = new JSONObject(line);
                        } catch (JSONException e2) {
                            isJson = false;
                        }
                        if (isJson) {
                            // The result is ignored. On false, clientSocket is still set, so the
                            // finally block closes the connection.
                            handleJson(jsonObject);
                        } else {
                            handleHttp(line);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        // Any failure in either handler, including a parse error or a read
                        // timeout, also clears pendingTransfer.
                        FileTransferServer.pendingTransfer = null;
                    } finally {
                        // Closes the connection unless a handler set clientSocket to null after
                        // giving the socket to a request.
                        IoUtils.closeQuietly(FileTransferServer.this.clientSocket);
                    }
                }
            }

            // JSON protocol: connect handshake followed by the task list
            private boolean handleJson(JSONObject sendJsonObj) throws Exception {
                // Three lines arrive in order: reqConnect, an acknowledgement with code 200, then
                // reqTasksInfo. This device answers the first with resConnect. Any step that does
                // not match returns false, and the caller's finally closes the socket.
                try {
                    ReceiveTaskManager.ReceiveRequest pendingRequest;
                    if (!"reqConnect".equals(sendJsonObj.optString("msg"))) {
                        return false;
                    }
                    // A reqConnect with no data object throws a NullPointerException here, which
                    // the catch at the end wraps into an IOException.
                    JSONObject senderData = sendJsonObj.optJSONObject("data");
                    String senderDevice = senderData.optString("device");
                    String senderName = senderData.optString("name");
                    senderData.optInt("version");
                    Map keyValues = new HashMap();
                    keyValues.put("device", "Android");
                    keyValues.put("version", 1);
                    keyValues.put("name", FileTransferServer.deviceName);
                    // The reply ends in "\r\n", matching the line format readLine expects on both
                    // sides.
                    FileTransferServer.this.output.write((BaseViewWrapper.buildMessage("resConnect", 200, keyValues) + "\r\n").getBytes());
                    // The sender's acknowledgement must carry code 200. Any other code stops the
                    // handshake.
                    if (new JSONObject(FileTransferServer.readLine(FileTransferServer.this.input)).optInt("code") != 200) {
                        return false;
                    }
                    TransferStats.logConnectSuccess(senderDevice);
                    String line2 = FileTransferServer.readLine(FileTransferServer.this.input);
                    JSONObject jsonObject = new JSONObject(line2);
                    // The tasks array must be present and non-empty, and every entry becomes one
                    // ReceiveItem.
                    if (!"reqTasksInfo".equals(jsonObject.optString("msg"))) {
                        return false;
                    }
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    JSONArray tasks = dataJson.optJSONArray("tasks");
                    int length = tasks.length();
                    boolean isFolder = false;
                    if (length == 0) {
                        return false;
                    }
                    // Items are saved under the receive folder from settings. rootPath only fills
                    // the request constructor.
                    String targetRootPath = AppSettings.getInstance().getReceivePath();
                    String firstItemName = "";
                    List<ReceiveItem> transferItemList = new ArrayList<>();
                    long fileLength = 0;
                    int i = 0;
                    // Sizes add up into the request total: tasks of 100 and 250 bytes give
                    // totalSize 350.
                    while (i < length) {
                        JSONObject taskJson = tasks.optJSONObject(i);
                        String itemId = taskJson.optString("taskID");
                        String itemName = taskJson.optString("name");
                        long size = taskJson.optLong("length");
                        String tmpType = taskJson.optString("type");
                        int itemCount = taskJson.optInt("itemsCount");
                        ReceiveItem itemInfo = new ReceiveItem();
                        itemInfo.total = itemCount;
                        itemInfo.length = size;
                        fileLength += size;
                        itemInfo.taskId = itemId;
                        itemInfo.requestId = dataJson.optString("reqID");
                        // One leading slash is dropped so the name stays relative: "/docs/a.txt"
                        // is saved at receivePath + "/docs/a.txt" rather than at the filesystem
                        // root.
                        if (itemName.startsWith("/")) {
                            itemName = itemName.substring(1);
                        }
                        itemInfo.name = itemName;
                        itemInfo.path = itemName;
                        if (targetRootPath.endsWith("/")) {
                            itemInfo.fullPath = targetRootPath + itemName;
                        } else {
                            itemInfo.fullPath = targetRootPath + "/" + itemName;
                        }
                        // A name that climbs out of the folder, such as "../x" under
                        // "/sdcard/Recv", resolves to "/sdcard/x" and is refused. A single such
                        // item rejects the whole request.
                        if (!FileTransferServer.isWithinFolder(targetRootPath, itemInfo.fullPath)) {
                            return false;
                        }
                        transferItemList.add(itemInfo);
                        // The first task supplies the name shown in the title and the folder flag
                        // used to pick the request type.
                        if (i == 0) {
                            if (itemName.startsWith("/")) {
                                itemName = itemName.substring(1);
                            }
                            firstItemName = itemName;
                            isFolder = "folder".equals(tmpType);
                        }
                        itemInfo.isFolder = "folder".equals(tmpType);
                        i++;
                    }
                    // InetAddress.toString yields "host/literal" or "/literal", and only the text
                    // after the slash is kept.
                    String targetIp = FileTransferServer.this.clientSocket.getInetAddress().toString();
                    if (targetIp.indexOf('/') != -1) {
                        targetIp = targetIp.substring(targetIp.indexOf('/') + 1);
                    }
                    String rootPath4FileTransfer = FileTransferServer.this.rootPath.endsWith("/") ? FileTransferServer.this.rootPath : FileTransferServer.this.rootPath + "/";
                    // One folder gives type 2, one file gives type 1, and several items give type
                    // 3 with "..." after the first name in the title.
                    if (length == 1) {
                        if (isFolder) {
                            String requestName = senderName + " " + String.format(FexApplication.getInstance().getString(2131821666), firstItemName);
                            pendingRequest = new ReceiveTaskManager.ReceiveRequest(requestName, firstItemName, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                            pendingRequest.type = 2;
                        } else {
                            String requestName2 = senderName + " " + String.format(FexApplication.getInstance().getString(2131821667), firstItemName);
                            pendingRequest = new ReceiveTaskManager.ReceiveRequest(requestName2, firstItemName, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                            pendingRequest.type = 1;
                        }
                    } else {
                        String requestName3 = senderName + " " + String.format(FexApplication.getInstance().getString(2131821667), firstItemName + "...");
                        pendingRequest = new ReceiveTaskManager.ReceiveRequest(requestName3, firstItemName, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                        pendingRequest.type = 3;
                    }
                    pendingRequest.totalSize = fileLength;
                    pendingRequest.senderIp = targetIp;
                    pendingRequest.fromJson = true;
                    // Stored lowercased, or as "unknown" when the sender sent no device.
                    pendingRequest.deviceType = TextUtils.isEmpty(senderDevice) ? "unknown" : senderDevice.toLowerCase();
                    pendingRequest.requestId = dataJson.optString("reqID");
                    pendingRequest.items = transferItemList;
                    if (!targetRootPath.endsWith("/")) {
                        pendingRequest.targetDir = targetRootPath + "/";
                    } else {
                        pendingRequest.targetDir = targetRootPath;
                    }
                    // The receive folder is created if missing. A failure is only logged, and the
                    // space check below still runs.
                    if (!new File(pendingRequest.targetDir).exists()) {
                        try {
                            FileSystemManager.getInstance().mkdirs(pendingRequest.targetDir);
                        } catch (FileSystemException e) {
                            e.printStackTrace();
                        }
                    }
                    Activity mActivity = ESActivity.getTopActivity();
                    // When the total does not fit, the user sees a toast and any open receive
                    // screen closes. The sender gets resTasksInfo with code 10000 and its reqID,
                    // and false lets the caller close the socket.
                    if (!hasEnoughSpace(pendingRequest)) {
                        ToastUtils.show(FexApplication.getInstance(), FexApplication.getInstance().getString(2131820763), Toast.LENGTH_LONG);
                        try {
                            if (mActivity instanceof FileTransferReceiveActivity) {
                                mActivity.finish();
                            }
                        } catch (Exception e2) {
                        }
                        Map keyValues2 = new HashMap();
                        keyValues2.put("reqID", pendingRequest.requestId);
                        FileTransferServer.this.output.write((BaseViewWrapper.buildMessage("resTasksInfo", 10000, keyValues2) + "\r\n").getBytes());
                        return false;
                    }
                    // When a transfer screen is already in front the transfer starts without
                    // asking. Otherwise a confirmation dialog opens, and the second argument, the
                    // sender's name, ends up in request.senderName.
                    if ((mActivity instanceof FileTransferReceiveActivity) || (mActivity instanceof FileTransferProcessActivity)) {
                        FileTransferServer.this.startTransfer(pendingRequest, senderName);
                    } else {
                        FileTransferServer.this.showReceiveDialog(pendingRequest, senderName);
                    }
                    // The socket now belongs to pendingRequest, so the loop's finally does not
                    // close it.
                    FileTransferServer.this.clientSocket = null;
                    return true;
                } catch (Exception e3) {
                    // Every failure, including JSON and null-data errors, reaches the accept loop
                    // as an IOException.
                    throw new IOException(e3);
                }
            }

            // HTTP-like protocol: request line followed by headers up to an empty line
            private void handleHttp(String line) throws Exception {
                // Parses a request line, reads headers up to a blank line, then dispatches on the
                // method: GET hostname, MYPOST offers, OFFLINE, or 404 for anything else.
                int res;
                Properties props = new Properties();
                StringTokenizer st = new StringTokenizer(line);
                String method = st.nextToken();
                // For "MYPOST /a b.jpg HTTP/1.1", uriStart is 7 and uriEnd is the space before
                // "HTTP/1", so the substring keeps the inner space: "/a b.jpg".
                int uriStart = line.indexOf(method) + method.length() + 1;
                int uriEnd = line.indexOf("HTTP/1") - 1;
                // Without "HTTP/1" in either case, uriEnd is -2 and the URI is simply the next
                // whitespace-separated token.
                if (uriEnd < 0) {
                    uriEnd = line.indexOf("http/1") - 1;
                }
                String uri;
                if (uriEnd > 0) {
                    uri = line.substring(uriStart, uriEnd);
                    st.nextToken();
                } else {
                    uri = st.nextToken();
                }
                // The headers end at the first empty line. If the stream ends before it, readLine
                // throws and the connection closes without a reply.
                while (true) {
                    String line3 = FileTransferServer.readLine(FileTransferServer.this.input);
                    if (line3.length() != 0) {
                        int pos = line3.indexOf(':');
                        if (pos >= 0) {
                            // Keys are trimmed and lowercased, and values are trimmed:
                            // "Content-Length: 12" becomes content-length = "12". Lines with no
                            // colon are skipped, and a repeated header keeps its last value.
                            props.put(line3.substring(0, pos).trim().toLowerCase(), line3.substring(pos + 1).trim());
                        }
                    } else {
                        // Only the first slash is removed, so "/hostname" becomes "hostname" and
                        // "/dir/a.jpg" becomes "dir/a.jpg".
                        String requestPath = uri.replaceFirst("/", "");
                        // A Transfer-Version header only changes the GET reply here: the device
                        // name is URL-encoded, so "My Phone" is sent as "My+Phone".
                        String protocolVersion = props.getProperty("transfer-version");
                        boolean isHttpProtocol = true;
                        if (TextUtils.isEmpty(protocolVersion)) {
                            isHttpProtocol = false;
                        }
                        if (method.equals("GET")) {
                            String sendVersion = FileTransferServer.deviceName;
                            if (isHttpProtocol) {
                                sendVersion = URLEncoder.encode(FileTransferServer.deviceName, "utf-8");
                            }
                            // With a positive Content-Length, the body line is the peer's name. It
                            // is stored with the peer's raw address bytes, and the device list
                            // refreshes on the main thread. A hostname GET without Content-Length
                            // throws in parseLong, and the connection closes unanswered.
                            if (requestPath.equals("hostname")) {
                                if (Long.parseLong(props.getProperty("content-length")) > 0) {
                                    // readLine consumed the headers one byte at a time, so the
                                    // body is still unread on the socket and this second wrapper
                                    // sees it.
                                    DataInputStream input2 = new DataInputStream(FileTransferServer.this.clientSocket.getInputStream());
                                    String device = input2.readLine();
                                    FileTransferServer.this.writeHttpResponse(FileTransferServer.this.output, 200, sendVersion);
                                    NearbyDevices.add(FileTransferServer.this.clientSocket.getInetAddress().getAddress(), device);
                                    CommonUtils.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocalFileSharingActivity.refreshDeviceList();
                                        }
                                    });
                                } else {
                                    FileTransferServer.this.writeHttpResponse(FileTransferServer.this.output, 200, sendVersion);
                                }
                            } else {
                                FileTransferServer.this.writeHttpResponse(FileTransferServer.this.output, 404, "Not found");
                            }
                        } else if (method.equals("MYPOST")) {
                            long fileLength = 0;
                            int nFiles = 0;
                            String nameToShow;
                            int nItems = 0;
                            String rootPath4FileTransfer = FileTransferServer.this.rootPath.endsWith("/") ? FileTransferServer.this.rootPath : FileTransferServer.this.rootPath + "/";
                            if (props.getProperty("content-length") != null) {
                                fileLength = Long.parseLong(props.getProperty("content-length"));
                            }
                            if (props.getProperty("files-number") != null) {
                                nFiles = Integer.parseInt(props.getProperty("files-number"));
                            }
                            // nameToShow adds "..." when several files are offered: "a.jpg" with
                            // files-number 3 shows "a.jpg...".
                            if (nFiles > 1) {
                                nameToShow = requestPath + "...";
                            } else {
                                nameToShow = requestPath;
                            }
                            if (props.getProperty("items-number") != null) {
                                nItems = Integer.parseInt(props.getProperty("items-number"));
                            }
                            String senderName = props.getProperty("sender-name");
                            // Offers with no sender name, or with live media, become a
                            // ShareRequest answered through PendingRequestDialog. Named offers
                            // become a ReceiveRequest. When sender-name is present, Content-Type
                            // is required, because its equals call throws without it.
                            if (TextUtils.isEmpty(senderName) || props.getProperty("content-type").equals("media/realtime")) {
                                MoveTask.ShareRequest pendingRequest;
                                String senderIP = FileTransferServer.this.clientSocket.getInetAddress().toString();
                                if (senderIP.indexOf('/') != -1) {
                                    senderIP = senderIP.substring(senderIP.indexOf('/') + 1);
                                }
                                if (props.getProperty("content-type").equals("media/realtime")) {
                                    String requestName = senderIP + String.format(FexApplication.getInstance().getString(2131821665), PathUtils2.getFileName(requestPath));
                                    pendingRequest = new MoveTask.ShareRequest(requestName, PathUtils2.getFileName(requestPath), rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    pendingRequest.url = "http://" + props.getProperty("host");
                                    if (!requestPath.startsWith("/")) {
                                        pendingRequest.url = pendingRequest.url + "/" + requestPath;
                                    } else {
                                        pendingRequest.url = pendingRequest.url + requestPath;
                                    }
                                } else if (props.getProperty("content-type").equals("application/folder")) {
                                    String requestName2 = senderIP + String.format(FexApplication.getInstance().getString(2131821666), nameToShow);
                                    pendingRequest = new MoveTask.ShareRequest(requestName2, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    pendingRequest.type = 2;
                                } else if (props.getProperty("content-type").equals("application/files")) {
                                    String requestName3 = senderIP + String.format(FexApplication.getInstance().getString(2131821667), nameToShow);
                                    pendingRequest = new MoveTask.ShareRequest(requestName3, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    pendingRequest.type = 3;
                                } else {
                                    MoveTask.ShareRequest pendingRequest2;
                                    String appendData = props.getProperty("append-data");
                                    // A thumbnail follows only when append-data equals
                                    // "thumbnail-image", ignoring case. The raw bytes, width times
                                    // height times 4, follow the blank line directly.
                                    if (appendData == null || !appendData.toLowerCase().equals("thumbnail-image")) {
                                        String requestName4 = senderIP + String.format(FexApplication.getInstance().getString(2131821667), nameToShow);
                                        pendingRequest2 = new MoveTask.ShareRequest(requestName4, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    } else {
                                        String requestName5 = senderIP + String.format(FexApplication.getInstance().getString(2131821668), nameToShow);
                                        pendingRequest2 = new MoveTask.ShareRequest(requestName5, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                        // A missing or non-numeric size header throws here, and
                                        // the offer is dropped.
                                        pendingRequest2.thumbnailWidth = Integer.parseInt(props.getProperty("image-width"));
                                        pendingRequest2.thumbnailHeight = Integer.parseInt(props.getProperty("image-height"));
                                        // four bytes a pixel: a size with no pixels, or too many for one array, is refused
                                        if (pendingRequest2.thumbnailWidth <= 0 || pendingRequest2.thumbnailHeight <= 0 || pendingRequest2.thumbnailWidth > Integer.MAX_VALUE / 4 / pendingRequest2.thumbnailHeight) {
                                            throw new Exception("Thumbnail size error.");
                                        }
                                        pendingRequest2.thumbnail = new byte[(pendingRequest2.thumbnailWidth * pendingRequest2.thumbnailHeight * 4)];
                                        // A read may return fewer bytes than asked, so reads
                                        // continue at the filled offset. For 100 by 50 pixels the
                                        // loop stops at 20,000 bytes, or earlier if a read returns
                                        // 0 or -1.
                                        int read_len = 0;
                                        do {
                                            res = FileTransferServer.this.clientSocket.getInputStream().read(pendingRequest2.thumbnail, read_len, pendingRequest2.thumbnail.length - read_len);
                                            if (res <= 0) {
                                                break;
                                            }
                                            read_len += res;
                                        } while (pendingRequest2.thumbnail.length > read_len);
                                        // A short body, such as the stream ending mid-image,
                                        // rejects the offer instead of showing a partly filled
                                        // image.
                                        if (read_len < pendingRequest2.thumbnail.length) {
                                            throw new Exception("Read data error.");
                                        }
                                    }
                                    // A single file is type 1, with or without a thumbnail.
                                    pendingRequest2.type = 1;
                                    pendingRequest = pendingRequest2;
                                }
                                pendingRequest.senderIp = senderIP;
                                pendingRequest.fileCount = nFiles;
                                pendingRequest.itemCount = nItems;
                                FileTransferServer.this.showPendingDialog(pendingRequest);
                            } else {
                                // Named senders go through the same receive flow as JSON offers,
                                // with the type and thumbnail rules used above.
                                ReceiveTaskManager.ReceiveRequest pendingRequest3;
                                String senderIP2 = FileTransferServer.this.clientSocket.getInetAddress().toString();
                                if (senderIP2.indexOf('/') != -1) {
                                    senderIP2 = senderIP2.substring(senderIP2.indexOf('/') + 1);
                                }
                                if (props.getProperty("content-type").equals("application/folder")) {
                                    String requestName6 = senderIP2 + String.format(FexApplication.getInstance().getString(2131821666), nameToShow);
                                    pendingRequest3 = new ReceiveTaskManager.ReceiveRequest(requestName6, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    pendingRequest3.type = 2;
                                } else if (props.getProperty("content-type").equals("application/files")) {
                                    String requestName7 = senderIP2 + String.format(FexApplication.getInstance().getString(2131821667), nameToShow);
                                    pendingRequest3 = new ReceiveTaskManager.ReceiveRequest(requestName7, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    pendingRequest3.type = 3;
                                } else {
                                    String appendData2 = props.getProperty("append-data");
                                    if (appendData2 != null && appendData2.toLowerCase().equals("thumbnail-image")) {
                                        String requestName8 = senderIP2 + String.format(FexApplication.getInstance().getString(2131821668), nameToShow);
                                        pendingRequest3 = new ReceiveTaskManager.ReceiveRequest(requestName8, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                        pendingRequest3.thumbnailWidth = Integer.parseInt(props.getProperty("image-width"));
                                        pendingRequest3.thumbnailHeight = Integer.parseInt(props.getProperty("image-height"));
                                        // four bytes a pixel: a size with no pixels, or too many for one array, is refused
                                        if (pendingRequest3.thumbnailWidth <= 0 || pendingRequest3.thumbnailHeight <= 0 || pendingRequest3.thumbnailWidth > Integer.MAX_VALUE / 4 / pendingRequest3.thumbnailHeight) {
                                            throw new Exception("Thumbnail size error.");
                                        }
                                        pendingRequest3.thumbnail = new byte[(pendingRequest3.thumbnailWidth * pendingRequest3.thumbnailHeight * 4)];
                                        int read_len2 = 0;
                                        do {
                                            res = FileTransferServer.this.clientSocket.getInputStream().read(pendingRequest3.thumbnail, read_len2, pendingRequest3.thumbnail.length - read_len2);
                                            if (res <= 0) {
                                                break;
                                            }
                                            read_len2 += res;
                                        } while (pendingRequest3.thumbnail.length > read_len2);
                                        if (read_len2 < pendingRequest3.thumbnail.length) {
                                            throw new Exception("Read data error.");
                                        }
                                    } else {
                                        String requestName9 = senderIP2 + String.format(FexApplication.getInstance().getString(2131821667), nameToShow);
                                        pendingRequest3 = new ReceiveTaskManager.ReceiveRequest(requestName9, requestPath, rootPath4FileTransfer, FileTransferServer.this.clientSocket, fileLength);
                                    }
                                    pendingRequest3.type = 1;
                                }
                                pendingRequest3.senderIp = senderIP2;
                                pendingRequest3.fileCount = nFiles;
                                pendingRequest3.itemCount = nItems;
                                // HTTP offers on this path are always recorded as coming from an
                                // Android device.
                                pendingRequest3.deviceType = "android";
                                // A named offer with no url skips PendingRequestDialog and follows
                                // the same space check and start-or-ask choice as handleJson.
                                if (!TextUtils.isEmpty(senderName) && pendingRequest3.url == null) {
                                    String targetRootPath = AppSettings.getInstance().getReceivePath();
                                    if (!targetRootPath.endsWith("/")) {
                                        pendingRequest3.targetDir = targetRootPath + "/";
                                    } else {
                                        pendingRequest3.targetDir = targetRootPath;
                                    }
                                    if (!new File(pendingRequest3.targetDir).exists()) {
                                        try {
                                            FileSystemManager.getInstance().mkdirs(pendingRequest3.targetDir);
                                        } catch (FileSystemException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Activity mActivity = ESActivity.getTopActivity();
                                    // When the total does not fit, a reply with code 500 is sent.
                                    // writeHttpResponse writes it with a 404 status line and body
                                    // "FAIL". return keeps clientSocket set, so the finally block
                                    // closes it.
                                    if (!hasEnoughSpace(pendingRequest3)) {
                                        ToastUtils.show(FexApplication.getInstance(), FexApplication.getInstance().getString(2131820763), Toast.LENGTH_LONG);
                                        try {
                                            FileTransferServer.this.writeHttpResponse(pendingRequest3.socket.getOutputStream(), 500, "FAIL");
                                            if (mActivity instanceof FileTransferReceiveActivity) {
                                                mActivity.finish();
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        return;
                                    }
                                    // Same choice as in handleJson, except that for these requests
                                    // startTransfer also writes 200 OK on the socket.
                                    if ((mActivity instanceof FileTransferReceiveActivity) || (mActivity instanceof FileTransferProcessActivity)) {
                                        FileTransferServer.this.startTransfer(pendingRequest3, senderName);
                                    } else {
                                        FileTransferServer.this.showReceiveDialog(pendingRequest3, senderName);
                                    }
                                } else {
                                    FileTransferServer.this.showPendingDialog(pendingRequest3);
                                }
                            }
                            // The socket now belongs to the request, so the loop's finally does
                            // not close it.
                            FileTransferServer.this.clientSocket = null;
                            return;
                        } else if (method.equals("OFFLINE")) {
                            CommonUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(FexApplication.getInstance(), FexApplication.getInstance().getString(2131821201), Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            FileTransferServer.this.writeHttpResponse(FileTransferServer.this.output, 404, "Not found");
                        }
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Confirmation dialog for ReceiveRequests. savePath receives the sender's name from the
     * handlers and passes it to startTransfer, which stores it in request.senderName.
     */
    private class ReceiveDialog extends AppDialog implements DialogInterface.OnClickListener {
        /**
         * Set only once startTransfer has run. Until then dismiss answers 404.
         */
        boolean accepted = false;
        CheckBox checkBox;
        TextView dateView;
        ImageView iconView;
        TextView messageView;
        ReceiveTaskManager.ReceiveRequest request;
        String savePath;
        TextView sizeView;

        public ReceiveDialog(Context context, ReceiveTaskManager.ReceiveRequest r, String dstPath) {
            super(context);
            this.request = r;
            this.savePath = dstPath;
            View v = ThemedLayoutInflater.from(FexApplication.getInstance()).inflate(2131493089, null);
            setContentView(v);
            this.messageView = (TextView) v.findViewById(R.id.message);
            this.sizeView = (TextView) v.findViewById(2131298346);
            this.dateView = (TextView) v.findViewById(2131299063);
            this.iconView = (ImageView) v.findViewById(androidx.work.R.id.icon);
            this.checkBox = (CheckBox) v.findViewById(2131298451);
            this.messageView.setText(this.request.title);
            // The layout is filled exactly as in PendingRequestDialog, including the ARGB
            // thumbnail packing.
            if (this.request.fileCount > 1) {
                this.sizeView.setText(this.request.fileName + "...");
            } else {
                this.sizeView.setText(this.request.fileName);
            }
            this.dateView.setText(FileUtils.formatSize(this.request.totalSize));
            if (this.request.thumbnail != null) {
                int[] buffer = new int[(this.request.thumbnailWidth * this.request.thumbnailHeight)];
                for (int i = 0; i < buffer.length; i++) {
                    // Thumbnail bytes are ARGB, four per pixel
                    buffer[i] = ((this.request.thumbnail[i * 4] & 0xFF) << 24) | ((this.request.thumbnail[(i * 4) + 1] & 0xFF) << 16) | ((this.request.thumbnail[(i * 4) + 2] & 0xFF) << 8) | (this.request.thumbnail[(i * 4) + 3] & 0xFF);
                }
                this.iconView.setImageBitmap(Bitmap.createBitmap(buffer, this.request.thumbnailWidth, this.request.thumbnailHeight, Bitmap.Config.ARGB_8888));
            } else if (this.request.type == 2) {
                this.iconView.setImageResource(2131231714);
            } else if (this.request.type == 3) {
                this.iconView.setImageResource(2131232609);
            } else {
                this.iconView.setImageDrawable(FileIconHelper.getIcon(String.valueOf(MimeUtils.getFileType(this.request.fileName))));
            }
            this.checkBox.setVisibility(View.GONE);
        }

        @Override
        public void dismiss() {
            // The 404 is written as HTTP text even for JSON-protocol requests, and the socket is
            // closed.
            if (!this.accepted) {
                FileTransferServer.this.sendResponseAsync(this.request.socket, 404, "Not found", true);
            }
            super.dismiss();
        }

        @Override
        public void onClick(DialogInterface dlg, int which) {
            // Without a foreground activity nothing starts and accepted stays false, so dismiss
            // answers 404.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (ESActivity.getTopActivity() != null) {
                    FileTransferServer.this.startTransfer(this.request, this.savePath);
                    this.accepted = true;
                }
            }
            dlg.dismiss();
        }
    }

    /**
     * Writes on a new thread because callers run in dialog callbacks on the main thread, where
     * Android does not allow network I/O. A null socket does nothing. closeSocket false leaves the
     * socket open for a follow-up task, but a failed write closes it in every case.
     */
    private void sendResponseAsync(final Socket s, final int code, final String content, final boolean closeSocket) {
        if (s != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileTransferServer.this.writeHttpResponse(s.getOutputStream(), code, content);
                        if (closeSocket) {
                            s.close();
                        }
                    } catch (Exception e) {
                        try {
                            s.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * The second argument is the sender's name, not a folder. With no foreground activity, HTTP
     * offers get 404 and a closed socket, while JSON offers get no reply or close here.
     */
    private void showReceiveDialog(Object request, String dstPath) {
        final ReceiveTaskManager.ReceiveRequest r = (ReceiveTaskManager.ReceiveRequest) request;
        if (ESActivity.getTopActivity() == null) {
            if (!r.fromJson) {
                try {
                    writeHttpResponse(r.socket.getOutputStream(), 404, "Not found");
                } catch (Exception e) {
                } finally {
                    IoUtils.closeQuietly(r.socket);
                }
            }
        } else {
            // Dialogs must be built on the main thread, so this is posted there and the accept
            // thread goes on to the next connection.
            CommonUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    ReceiveDialog dlg = new ReceiveDialog(ESActivity.getTopActivity(), r, dstPath);
                    dlg.setTitle(2131822213);
                    dlg.setConfirmButton(FexApplication.getInstance().getResources().getString(2131821189), dlg);
                    dlg.setCancelButton(FexApplication.getInstance().getResources().getString(2131821184), dlg);
                    dlg.show();
                }
            });
        }
    }

    /**
     * Shows only folders whose names do not start with ".". The negative button has no listener,
     * and the dialog itself handles both the positive click and the dismiss.
     */
    private void showFolderPicker(Activity context, int icon, String title, MoveTask.ShareRequest r) {
        FolderPickerDialog dlg = new FolderPickerDialog(context, this.targetPath, new FileObjectFilter() {
            @Override
            public boolean accept(FileObject f) {
                return f.getFileType().isDirectory() && !f.getName().startsWith(".");
            }
        }, r);
        dlg.setTitle(title);
        dlg.setNegativeButton(context.getString(2131821184), null);
        dlg.setPositiveButton(context.getString(2131821189), dlg);
        dlg.setOnDismissListener(dlg);
        dlg.show();
    }

    /**
     * The second argument is the sender's name and is stored in r.senderName. HTTP requests are
     * registered with ReceiveTaskManager before 200 OK is written. JSON requests get no reply here
     * and are only kept in pendingTransfer. Both then open the transfer screen.
     */
    private void startTransfer(ReceiveTaskManager.ReceiveRequest r, String dstPath) {
        try {
            r.senderName = dstPath;
            if (!r.fromJson) {
                ReceiveTaskManager.getInstance(ESActivity.getTopActivity()).addRequest(r);
                writeHttpResponse(r.socket.getOutputStream(), 200, "OK");
            } else {
                pendingTransfer = r;
            }
            FileTransferProcessActivity.startReceive(ESActivity.getTopActivity(), true, r);
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.closeQuietly(r.socket);
            pendingTransfer = null;
        }
    }

    /**
     * Returns the existing instance. It returns null when a server socket exists without a
     * registered instance. The first creation binds the port and registers the receiver, and a
     * constructor exception propagates with no receiver registered.
     */
    public static FileTransferServer getInstance() throws Exception {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            } else if (serverSocket != null) {
                return null;
            } else {
                instance = new FileTransferServer();
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Connectivity changes resume sessions when connected and release them
                        // when not. Screen off releases sessions, and screen on resumes them only
                        // when connected.
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            if (ConnectionUtils.isConnected()) {
                                FileTransferServer.resumeSessions();
                            } else {
                                FileTransferServer.pauseSessions();
                            }
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            FileTransferServer.pauseSessions();
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            if (ConnectionUtils.isConnected()) {
                                FileTransferServer.resumeSessions();
                            }
                        } else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED") && intent.getIntExtra("wifi_state", 0) == 13 && ConnectionUtils.isConnected()) {
                            FileTransferServer.resumeSessions();
                        }
                    }
                };
                // The filter holds exactly the four actions onReceive handles.
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                FexApplication.getInstance().registerReceiver(networkReceiver, filter);
                return instance;
            }
        }
    }

    /**
     * Does nothing unless a listener is running. Closing the socket ends the accept thread, and
     * clearing both fields lets a later getInstance bind again. A receiver that fails to
     * unregister is ignored.
     */
    public static void stop() throws IOException {
        synchronized (lock) {
            if (instance == null) {
                return;
            }
            if (serverSocket == null) {
                return;
            }
            try {
                serverSocket.close();
            } catch (Error e) {
            }
            serverSocket = null;
            instance = null;
            try {
                FexApplication.getInstance().unregisterReceiver(networkReceiver);
            } catch (Exception e2) {
            }
        }
        // Called after the lock is released. releaseSessions starts its own thread, which takes
        // the same lock.
        releaseSessions();
    }

    /**
     * Releases every session, unregistering each first while a network is connected.
     */
    static void pauseSessions() {
        releaseSessions();
    }

    /**
     * Recreates any missing session for media types 1 and 3.
     */
    static void resumeSessions() {
        createSessions();
    }

    private void showPendingDialog(Object request) {
        final MoveTask.ShareRequest r = (MoveTask.ShareRequest) request;
        if (ESActivity.getTopActivity() == null) {
            try {
                writeHttpResponse(r.socket.getOutputStream(), 404, "Not found");
            } catch (Exception e) {
            } finally {
                IoUtils.closeQuietly(r.socket);
            }
        } else {
            CommonUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    PendingRequestDialog dlg = new PendingRequestDialog(ESActivity.getTopActivity(), r);
                    dlg.setTitle(2131822213);
                    dlg.setConfirmButton(FexApplication.getInstance().getResources().getString(2131821189), dlg);
                    dlg.setCancelButton(FexApplication.getInstance().getResources().getString(2131821184), dlg);
                    dlg.show();
                }
            });
        }
    }

    /**
     * Each call runs on its own thread, so a release and a create issued close together run in
     * whichever order their threads take the lock. Sessions are unregistered only while a network
     * is connected, always released, then all removed.
     */
    private static void releaseSessions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileTransferServer.lock) {
                    int nSessions = FileTransferServer.sessions.size();
                    if (nSessions != 0) {
                        boolean isAvailable = ConnectionUtils.isConnected();
                        for (int i = 0; i < nSessions; i++) {
                            Actions actions = FileTransferServer.sessions.get(FileTransferServer.sessions.keyAt(i));
                            if (isAvailable) {
                                actions.unregister();
                            }
                            actions.release();
                        }
                        FileTransferServer.sessions.clear();
                    }
                }
            }
        }).start();
    }

    private static void createSessions() {
        new Thread(new Runnable() {
            // On failure a half-built session is released and null is returned, so the key stays
            // empty and a later resume tries again.
            private Actions createSession(int mediaType) {
                Actions newActions = null;
                try {
                    newActions = new Actions(FexApplication.getInstance(), mediaType);
                    newActions.register(Actions.SERVICE_TYPE, FileTransferServer.deviceName, FileTransferServer.port);
                } catch (Exception e) {
                    if (newActions != null) {
                        newActions.release();
                        newActions = null;
                    }
                    e.printStackTrace();
                }
                return newActions;
            }

            // An existing session is kept, so repeated resumes never register a second session for
            // the same media type.
            private void ensureSession(int nSession) {
                if (FileTransferServer.sessions.get(nSession) == null) {
                    Actions session = createSession(nSession);
                    if (session != null) {
                        FileTransferServer.sessions.put(nSession, session);
                    }
                }
            }

            @Override
            public void run() {
                synchronized (FileTransferServer.lock) {
                    ensureSession(1);
                    ensureSession(3);
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
     * keeps "/sdcard/Recv2" from passing as inside "/sdcard/Recv", while the base itself is
     * accepted.
     */
    private static boolean isWithinFolder(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Free space is blocks times block size at targetDir: 4096-byte blocks times 1000 free gives
     * 4,096,000 bytes. If StatFs throws, availability stays 0 and only a zero-byte request fits.
     */
    private boolean hasEnoughSpace(ReceiveTaskManager.ReceiveRequest request) {
        long availableSpace = 0;
        try {
            StatFs sf = new StatFs(request.targetDir);
            availableSpace = 0 + (((long) sf.getBlockSize()) * ((long) sf.getAvailableBlocks()));
        } catch (Exception e) {
        }
        if (request.totalSize <= availableSpace) {
            return true;
        }
        return false;
    }

    // Reads one line ended by "\n" or "\r\n", without the line ending
    public static String readLine(InputStream inputStream) throws IOException {
        // Bytes are collected until LF or end of stream. A CR must be followed by LF or end of
        // stream, otherwise the read throws. Bytes are turned into text with the platform default
        // charset.
        int ch;
        int count = 128;
        byte[] data = new byte[128];
        int length = 0;
        while (true) {
            ch = inputStream.read();
            if (ch == -1 || ch == 10) {
                break;
            }
            if (ch != 13) {
                count--;
                // The buffer grows by 128 when full. The 129th byte leaves count at -1, the array
                // grows to 256, and count restarts at 127 for the remaining slots.
                if (count < 0) {
                    int newByteBuffSize = length + 128;
                    byte[] t = new byte[newByteBuffSize];
                    count = (newByteBuffSize - length) - 1;
                    System.arraycopy(data, 0, t, 0, length);
                    data = t;
                }
                int length2 = length + 1;
                data[length] = (byte) ch;
                length = length2;
                continue;
            }
            int ch2 = inputStream.read();
            if (ch2 != 10 && ch2 != -1) {
                throw new IOException("Line reading error:no \\n!");
            }
            break;
        }
        // End of stream before any byte throws. A partial last line is returned, and an empty line
        // "\r\n" returns "" as the header terminator.
        if (ch == -1 && length == 0) {
            throw new IOException("Line reading error: socket read error!");
        }
        return new String(data, 0, length);
    }

    /**
     * Any code other than 200 is written with a 404 status line. Connection: close tells the peer
     * that nothing else follows on this socket.
     */
    public void writeHttpResponse(OutputStream output2, int code, String content) throws Exception {
        if (code == 200) {
            output2.write("HTTP/1.1 200 OK\r\n".getBytes());
        } else {
            output2.write("HTTP/1.1 404 Not Found\r\n".getBytes());
        }
        output2.write("Transfer-Version: 1\r\n".getBytes());
        output2.write("Server: ES Name Response Server\r\n".getBytes());
        output2.write("Content-Type: text/html\r\n".getBytes());
        output2.write(("Content-Length: " + content.length() + "\r\n").getBytes());
        output2.write("Connection: close\r\n".getBytes());
        output2.write("\r\n".getBytes());
        output2.write(content.getBytes());
    }
}
