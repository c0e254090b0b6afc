/*
 * Gives file, mount, package and permission operations that need root by talking to a native
 * helper process over a loopback TCP socket on port 23486, and by running commands in pooled su
 * shells when a socket request fails or is unsupported. Every socket call starts with connect(),
 * which checks the helper's version and proves itself with a temporary token file. It then writes
 * an int request code and big-endian, length-prefixed arguments, and reads an int status where 0
 * means success. The helper binary is copied from a raw resource to binaryPath and launched from a
 * root shell by tryStartServer, while isRootReady caches the outcome in rootAvailable. Shells come
 * from obtainShell and must go back through releaseShell or closeShell.
 */
package com.pelvorix.fs.impl.local;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.DeviceInfo;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.CPUHelper;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.IoUtils;

import app.core.SuChecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * All members are static; shared state lives in the static fields below, which the static
 * initializer sets, and each socket operation opens and closes its own connection unless it hands
 * the socket to a returned stream or session.
 */
public class EstoolClient {
    /**
     * Request code that readVersion writes before reading the helper's version int; connectServer
     * requires the reply to be 44.
     */
    private static final int GET_VERSION = 80;
    /**
     * Request code loadEntries writes to fetch the colon-separated name/id table.
     */
    private static final int MOUNT_ENTRIES = 204;
    /**
     * Written alone by shutdownServer, which neither sends the version handshake nor reads a
     * reply.
     */
    private static final int SET_EXIT = 100;
    /**
     * Only ever written by loadEntries as a plain int argument after MOUNT_ENTRIES; it is not
     * applied to any socket here.
     */
    private static final int SOCKET_TIMEOUT = 5000;
    /**
     * Returned by readVersion when the reply cannot be read; it differs from the 44 that
     * connectServer expects, so an unreadable version is handled as a mismatch.
     */
    private static final int VERSION_CODE = 41;
    /**
     * Pairs from the third and fourth fields of each loadEntries line, sorted by id with repeated
     * ids removed; an empty list makes every lookup call loadEntries again.
     */
    static List<MountEntry> entries;
    /**
     * Pairs from the first and second fields of each loadEntries line, kept in the same sorted,
     * duplicate-free form as entries.
     */
    static List<MountEntry> secondaryEntries;
    /**
     * Null until setBinaryDir runs; isRootReady returns false while it is null, and extraction,
     * startup and getSuPortPath all build paths from it.
     */
    private static String binaryPath;
    /**
     * Pool of su shells without the system context; only releaseShell adds to it, and every access
     * locks the queue itself.
     */
    private static final Queue<RootShell> idleShells;
    /**
     * Pool of shells started with the system_app SELinux context, filled and drained like
     * idleShells under its own lock.
     */
    private static final Queue<RootShell> idleSystemShells;
    /**
     * Cached result of the last startup or check; tryStartServer leaves it equal to its own return
     * value on every path.
     */
    private static boolean rootAvailable;
    /**
     * Lock held only by installPackage and uninstallPackage, so two package operations never
     * overlap.
     */
    private static final Object socketLock;

    /**
     * State for one long-lived read connection: readChunk and seekRead store their arguments in
     * these fields, call the worker synchronously, and read result or longResult back afterwards.
     */
    private static class SocketRequest {
        private byte[] buffer;
        private boolean closed;
        private boolean done;
        private int length;
        private String path;
        private long position;
        private Socket socket;
        private int offset;
        private long longResult;
        private int result;
        private int whence;

        /**
         * result and longResult start at -1 so a request that never gets an answer reads as a
         * failure.
         */
        SocketRequest(String path) {
            this.socket = null;
            this.closed = false;
            this.done = false;
            this.length = 0;
            this.buffer = null;
            this.offset = 0;
            this.result = -1;
            this.position = 0;
            this.whence = 0;
            this.longResult = -1;
            this.path = "";
            this.path = path;
        }

        /**
         * The flag is written before entering the monitor, and notify wakes a thread waiting on
         * this object; the callers here read the flag on the same thread right after the call.
         */
        void setDone(boolean done) {
            this.done = done;
            synchronized (this) {
                notify();
            }
        }

        void setResult(int result) {
            this.result = result;
            synchronized (this) {
                notify();
            }
        }

        void setLongResult(long longResult) {
            this.longResult = longResult;
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Handed out by openInputStream after the helper accepted the path, so reads return the file's
     * bytes straight from the socket; the stream owns the socket from then on.
     */
    private static class SocketInputStream extends InputStream {
        private InputStream input;
        private OutputStream output;
        private Socket socket;

        public SocketInputStream(Socket socket, InputStream input, OutputStream output) {
            this.socket = null;
            this.input = null;
            this.output = null;
            this.socket = socket;
            this.input = input;
            this.output = output;
        }

        /**
         * Closes input, output, then the socket; closing the socket ends the helper's side of this
         * file transfer.
         */
        @Override
        public void close() throws IOException {
            this.input.close();
            this.output.close();
            this.socket.close();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.input.read(b, off, len);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return this.input.read(b);
        }

        @Override
        public int read() throws IOException {
            return this.input.read();
        }
    }

    /**
     * Handed out by openOutputStream; each write goes straight to the socket, and the upload ends
     * only when close shuts the socket.
     */
    private static class SocketOutputStream extends OutputStream {
        private InputStream input;
        private OutputStream output;
        private Socket socket;

        public SocketOutputStream(Socket socket, InputStream input, OutputStream output) {
            this.socket = null;
            this.input = null;
            this.output = null;
            this.socket = socket;
            this.input = input;
            this.output = output;
        }

        @Override
        public void close() throws IOException {
            this.output.close();
            this.input.close();
            this.socket.close();
        }

        /**
         * Does nothing, since no bytes are held in this wrapper between writes.
         */
        @Override
        public void flush() {
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.output.write(b, off, len);
        }

        @Override
        public void write(byte[] b) throws IOException {
            this.output.write(b);
        }

        @Override
        public void write(int b) throws IOException {
            this.output.write(b);
        }
    }

    /**
     * One name/id pair parsed by loadEntries.
     */
    private static class MountEntry {
        public int id;
        public String name;

        public MountEntry() {
        }
    }

    /**
     * Holds a path's mode, uid and gid as ints, where -1 means unknown; fetchFileStat fills them
     * and sendFileStat sends them back unchanged, with success recording the last apply.
     */
    public static class FileStat {
        public int gid;
        private String path;
        private boolean success;
        public int uid;
        public int mode;

        /**
         * Every field starts at -1 or false, so a stat that was never fetched also reads as
         * failed.
         */
        private FileStat(String path) {
            this.path = "";
            this.uid = -1;
            this.gid = -1;
            this.mode = -1;
            this.success = false;
            this.path = path;
        }

        /**
         * Wakes any thread waiting on this object after recording the outcome of sendFileStat.
         */
        private void setSuccess(boolean success) {
            this.success = success;
            synchronized (this) {
                notify();
            }
        }

        /**
         * Stores all three ids before notifying, so a waiter sees them together; failures pass -1
         * for each.
         */
        private void setIds(int mode, int uid, int gid) {
            this.mode = mode;
            this.uid = uid;
            this.gid = gid;

            synchronized (this) {
                notify();
            }
        }

        /**
         * Field-by-field copy, including path and success, so changes to the copy leave this
         * object untouched.
         */
        public FileStat copy() {
            FileStat stat = new FileStat(this.path);

            stat.mode = mode;
            stat.uid = uid;
            stat.gid = gid;
            stat.success = success;
            return stat;
        }
    }

    /**
     * Wraps a shell process with a line reader on its stdout and a writer on its stdin; the root
     * and system flags decide which pool releaseShell puts it in, and shells with root false are
     * closed instead of pooled.
     */
    public static class RootShell {
        @NonNull
        private final Process process;
        public final BufferedReader reader;
        public boolean root;
        public boolean system;
        public final BufferedWriter writer;

        public static RootShell wrapProcess(@NonNull Process p) {
            return new RootShell(p);
        }

        /**
         * Both flags start false; obtainShell sets them only after su has answered its echo test.
         */
        private RootShell(@NonNull Process p) {
            this.root = false;
            this.system = false;
            this.process = p;
            this.reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            this.writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
        }

        public void destroyProcess() {
            process.destroy();
        }

        /**
         * A root shell is sent exit first so the su session ends before the streams close and the
         * process is destroyed; errors from that write are ignored, and false comes back only if
         * closing or destroying throws.
         */
        public boolean closeShell() {
            try {
                if (this.root) {
                    try {
                        this.writer.write("exit\n");
                        this.writer.flush();
                    } catch (IOException e) {
                    }
                }
                IoUtils.closeReader(this.reader);
                IoUtils.closeWriter(this.writer);
                destroyProcess();
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * Runs one command in a RootShell and reads its output according to type. The caller sets
     * command (String), type (Integer) and, for some types, data or extra before calling run.
     * success turns false only when the command cannot be written or reading fails, and callers
     * use it to decide between releaseShell and closeShell. getResult gives the type-specific
     * outcome.
     */
    static class CommandTask {
        private final RootShell shell;
        public Object command;
        public Object data;
        public Object extra;
        private Object output;
        public Object success;
        public Object type;

        CommandTask(@NonNull RootShell shell) {
            this.output = null;
            this.shell = shell;
        }

        /**
         * run sets the result to false before executing, so it stays false if executeCommand
         * throws InterruptedException.
         */
        public Object getResult() {
            return this.output;
        }

        // Looks for a process named like one of the given names; returns "user pid name".
        private String matchMountEntry(String line, int nameIndex, int userIndex, int ppidIndex, int pidIndex, String[] names) {
            // Example: with tokens ["root","123","1","/sbin/foo"], userIndex 0, pidIndex 1,
            // nameIndex 3 and names ["foo"], the suffix test on "/foo" matches and the result is
            // "root 123 /sbin/foo"; a short line throws ArrayIndexOutOfBounds, which is swallowed
            // into null.
            String[] tokens = line.split("\\s+");
            try {
                if (tokens[nameIndex] == null) {
                    return null;
                }
                for (int i = 0; i < names.length; i++) {
                    if (tokens[nameIndex].equals(names[i]) || tokens[nameIndex].endsWith("/" + names[i])) {
                        String pid = pidIndex == -1 ? "0" : tokens[pidIndex];
                        return tokens[userIndex] + " " + pid + " " + tokens[nameIndex];
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        // Matches a process whose parent pid equals parentPid; returns "user pid name".
        private String matchUidEntry(String line, int nameIndex, int userIndex, int ppidIndex, int pidIndex, int parentPid) {
            // A ppid column that is not a number, or a line with too few tokens, throws inside the
            // try and gives null, so such rows are skipped.
            String[] tokens = line.split("\\s+");
            try {
                if (Integer.parseInt(tokens[ppidIndex]) == parentPid) {
                    String pid = pidIndex == -1 ? "0" : tokens[pidIndex];
                    return tokens[userIndex] + " " + pid + " " + tokens[nameIndex];
                }
            } catch (Exception e) {
            }
            return null;
        }

        // Turns a "mount" output line into "mountpoint device ro|rw", or null.
        private static String parseMountLine(String line, Boolean ro) {
            // Example: "/dev/block/sda5 /system ext4 ro,seclabel 0 0" finds "/system" at index 1,
            // so the prefix is "/system /dev/block/sda5 ". The text after "/system" contains
            // "ro,", which gives "/system /dev/block/sda5 ro". The "dev on /path type fs (ro,...)"
            // layout works too, because the scan skips "on".
            String[] tokens = line.split("\\s+");
            String prefix = null;
            int index = 1;
            int i;
            // Moves index to the first token after the device that starts with "/"; only "/" and
            // "/system" get a prefix at this point.
            while (index < tokens.length && !tokens[index].startsWith("/")) {
                index++;
            }
            if (index < tokens.length) {
                if (tokens[index].equals("/")) {
                    prefix = "/ " + tokens[0] + " ";
                } else if (tokens[index].equals("/system")) {
                    prefix = "/system " + tokens[0] + " ";
                }
            }
            // With ro true, any line whose first absolute-path token is a mount point is accepted.
            if (ro != null && ro.booleanValue()) {
                if (prefix == null) {
                    for (i = 1; i < tokens.length; i++) {
                        if (tokens[i].startsWith("/")) {
                            prefix = tokens[i] + " " + tokens[0] + " ";
                            break;
                        }
                    }
                    // When no token starts with "/", i ends at tokens.length but prefix stays
                    // null, so the method returns before index is used.
                    index = i;
                }
            } else if (prefix == null && tokens[0].startsWith("/dev/block")) {
                for (i = 1; i < tokens.length; i++) {
                    if (tokens[i].startsWith("/") && !tokens[i].equals("/cache") && !tokens[i].equals("/pds") && !tokens[i].equals("/modem/nvm1") && !tokens[i].equals("/firmware") && !tokens[i].equals("/efs") && !tokens[i].toLowerCase().equals("/storage/extsdcard") && !tokens[i].equals("/persist") && !tokens[i].equals("/storage_int") && !tokens[i].startsWith("/data") && !tokens[i].startsWith("/devlog") && !tokens[i].contains("/sdcard") && !tokens[i].startsWith("/mnt/secure") && !tokens[i].startsWith("/mnt/asec")) {
                        prefix = tokens[i] + " " + tokens[0] + " ";
                        break;
                    }
                }
                index = i;
            }
            if (prefix == null) {
                return null;
            }
            // Mode flags are searched in the text after the mount point, and ro is tested before
            // rw, so a line carrying both yields "ro"; a line carrying neither yields null.
            String pattern = line.substring(line.indexOf(tokens[index]) + tokens[index].length());
            return (pattern.indexOf(" ro ") >= 0 || pattern.indexOf("ro,") >= 0 || pattern.indexOf("ro)") >= 0) ? prefix + "ro" : (pattern.indexOf(" rw ") >= 0 || pattern.indexOf("rw,") >= 0 || pattern.indexOf("rw)") >= 0) ? prefix + "rw" : null;
        }

        /**
         * Reads output line by line until the end marker or end of stream, trimming each line and
         * skipping empty ones. Types 16 and 17 start with a false result and need a line
         * containing "success". Every other type starts true, and the switch may turn it false.
         */
        private Object executeCommand() throws InterruptedException {
            this.success = Boolean.valueOf(true);
            BufferedReader reader = this.shell.reader;
            BufferedWriter writer = this.shell.writer;
            String command = (String) this.command;
            int mType = ((Integer) this.type).intValue();
            try {
                writer.write(command + "\n");
                writer.flush();
                // The empty echo finishes any last output line that lacks a newline, so the marker
                // always arrives on its own line and isEndMarker can match it after trimming.
                writer.write("echo \n");
                writer.flush();
                writer.write("echo '$-----ESTOOL-END-----$'\n");
                writer.flush();
            } catch (Exception e) {
                // A failed write marks the task unsuccessful, so the caller closes the shell
                // instead of pooling one whose state is unknown.
                return this.success = Boolean.valueOf(false);
            }
            String[] mPath = null;
            int parentPid = 0;
            // Type 15 takes the names to look for in data, and type 14 takes the parent pid there;
            // the finally block below later replaces data with the matches.
            if (mType == 15) {
                mPath = (String[]) this.data;
            } else if (mType == 14) {
                parentPid = ((Integer) this.data).intValue();
            }
            boolean success = mType != 16 && mType != 17;
            int userIndex = -1;
            int nameIndex = -1;
            int lineNo = 0;
            String res = null;
            String mount = null;
            int ppidIndex = -1;
            int pidIndex = -1;
            try {
                while (true) {
                    String r = reader.readLine();
                    if (r == null) {
                        break;
                    }
                    r = r.trim();
                    if (r.length() == 0) {
                        continue;
                    }
                    if (isEndMarker(r)) {
                        break;
                    }
                    switch (mType) {
                        case 4:
                            // For this type any trimmed output line longer than two characters
                            // makes the result false; shorter lines are ignored.
                            if (r.length() > 2) {
                                success = false;
                            }
                            break;
                        case 5:
                            // Each accepted mount line is appended with a space, so data becomes a
                            // flat run of "mountpoint device mode" triples; extra is passed on
                            // only when it is a Boolean.
                            String parsed = parseMountLine(r, this.extra instanceof Boolean ? (Boolean) this.extra : null);
                            if (parsed != null) {
                                if (mount != null) {
                                    parsed = mount + " " + parsed;
                                }
                                this.data = parsed;
                                mount = parsed;
                            }
                            break;
                        case 6:
                            // Same rule as type 4: any output line over two characters turns the
                            // result false.
                            if (r.length() > 2) {
                                success = false;
                            }
                            break;
                        case 13:
                            // Same rule as types 4 and 6 for this command type.
                            if (r.length() > 2) {
                                success = false;
                            }
                            break;
                        case 14:
                        case 15:
                            if (lineNo == 0) {
                                // header line of the ps output: locate the columns
                                String[] column = r.split("\\s+");
                                for (int j = 0; j < column.length; j++) {
                                    if (column[j].equalsIgnoreCase("user") || column[j].equalsIgnoreCase("uid")) {
                                        userIndex = j;
                                    } else if (column[j].equalsIgnoreCase("ppid")) {
                                        ppidIndex = j;
                                    } else if (column[j].equalsIgnoreCase("pid")) {
                                        pidIndex = j;
                                    }
                                    if (userIndex != -1 && ppidIndex != -1 && pidIndex != -1) {
                                        break;
                                    }
                                }
                                // The result stays false until a data row has been handled, so
                                // output that contains only a header returns false.
                                lineNo++;
                                success = false;
                                break;
                            }
                            if (lineNo == 1) {
                                // The row right after the header only fixes nameIndex as its last
                                // column and is not matched itself; for example, nine columns give
                                // nameIndex 8.
                                nameIndex = r.split("\\s+").length - 1;
                                lineNo++;
                                break;
                            }
                            if (nameIndex == -1 || userIndex == -1) {
                                // Without a user or name column no row can be read, so the method
                                // stops at once and returns false; the finally block still stores
                                // res.
                                return Boolean.valueOf(false);
                            }
                            String ret;
                            if (mType == 15) {
                                ret = matchMountEntry(r, nameIndex, userIndex, ppidIndex, pidIndex, mPath);
                            } else {
                                // Type 14 matches on the parent pid, so a header without a PPID
                                // column ends the task with false.
                                if (ppidIndex == -1) {
                                    return Boolean.valueOf(false);
                                }
                                ret = matchUidEntry(r, nameIndex, userIndex, ppidIndex, pidIndex, parentPid);
                            }
                            if (ret != null) {
                                // Matches are joined with single spaces, so data ends up as a run
                                // of "user pid name" triples, or null when nothing matched.
                                res = res == null ? ret : res + " " + ret;
                            }
                            success = true;
                            break;
                        case 16:
                        case 17:
                            // A match ignores case and may appear on any line before the marker;
                            // the package-manager fallbacks rely on this.
                            if (r.toLowerCase().contains("success")) {
                                success = true;
                            }
                            break;
                        case 18:
                            // Keeps only the last non-empty line before the marker.
                            this.data = r;
                            break;
                        default:
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read error marks the task unsuccessful, so the caller closes the shell instead
                // of returning it to the pool.
                this.success = Boolean.valueOf(false);
                return Boolean.valueOf(false);
            } finally {
                // Runs on the early returns too, so for types 14 and 15 data never keeps the input
                // names or pid after the task ends.
                if (mType == 15 || mType == 14) {
                    this.data = res;
                }
            }
            return Boolean.valueOf(success);
        }

        /**
         * Called directly on the caller's thread; output ends as the Boolean from executeCommand,
         * or false if it is interrupted.
         */
        public void run() {
            try {
                this.output = Boolean.valueOf(false);
                this.output = executeCommand();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    static {
        entries = new ArrayList<>();
        secondaryEntries = new ArrayList<>();
        binaryPath = null;
        idleShells = new LinkedList<>();
        idleSystemShells = new LinkedList<>();
        rootAvailable = false;
        socketLock = new Object();
    }

    public static RootShell getRootShell() {
        // Passes requireRoot false, so with an empty pool this starts a plain /system/bin/sh
        // rather than su.
        return getShell(false);
    }

    public static RootShell getShell(boolean requireRoot) {
        return obtainShell(requireRoot, false);
    }

    /**
     * A pooled shell is taken first and returned whatever requireRoot says; only root shells are
     * ever pooled, because releaseShell closes the rest. With an empty pool, requireRoot chooses
     * between a new su process and a plain sh.
     */
    public static RootShell obtainShell(boolean requireRoot, boolean requireSystem) {
        RootShell mShell = null;
        String mCommand;
        if (requireSystem) {
            synchronized (idleSystemShells) {
                mShell = idleSystemShells.poll();
            }
        } else {
            synchronized (idleShells) {
                mShell = idleShells.poll();
            }
        }
        if (mShell == null && requireRoot) {
            try {
                if (requireSystem) {
                    // The system variant asks su for the system_app SELinux context; install and
                    // uninstall use it on Android 5.0 and later.
                    mCommand = "su --context u:r:system_app:s0";
                } else {
                    mCommand = "su";
                }
                Process process = Runtime.getRuntime().exec(mCommand);
                if (process != null) {
                    String line;
                    mShell = RootShell.wrapProcess(process);
                    mShell.writer.write("echo successfully\n");
                    mShell.writer.flush();
                    mShell.root = true;
                    mShell.system = requireSystem;
                    try {
                        // Gives su a second to answer, for example after a permission prompt,
                        // before the reader is checked for the echo.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    // Reads lines until one equals "successfully", stopping early when neither the
                    // reader nor the process stream has data ready; without the confirmation the
                    // process is destroyed and null returned.
                    for (line = mShell.reader.readLine(); line != null && !line.equals("successfully"); line = mShell.reader.readLine()) {
                        if (!(mShell.reader.ready() || process.getInputStream().available() > 0)) {
                            break;
                        }
                    }
                    if (line == null || !line.equals("successfully")) {
                        process.destroy();
                        return null;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        } else if (mShell == null && !requireRoot) {
            try {
                // A non-root shell keeps root false, so releaseShell closes it instead of pooling
                // it.
                ProcessBuilder mBuilder = new ProcessBuilder(new String[]{"/system/bin/sh"});
                mBuilder.redirectErrorStream();
                Process process2 = mBuilder.start();
                if (process2 != null) {
                    mShell = RootShell.wrapProcess(process2);
                    mShell.root = false;
                }
            } catch (Exception e22) {
                return null;
            }
        }
        return mShell;
    }

    /**
     * Loads the table on first use and searches it linearly; null means the id is not present or
     * loading failed.
     */
    public static String getNameById(int id) {
        if (entries.size() == 0) {
            loadEntries();
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == id) {
                return entries.get(i).name;
            }
        }
        return null;
    }

    /**
     * Same lazy load as getNameById; -1 means no exact, case-sensitive name match.
     */
    public static int getIdByName(String name) {
        if (entries.size() == 0) {
            loadEntries();
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).name.equals(name)) {
                return entries.get(i).id;
            }
        }
        return -1;
    }

    /**
     * Returns names in ascending id order, or null when loading left the table empty.
     */
    public static String[] getNames() {
        if (entries.size() == 0) {
            loadEntries();
        }
        if (entries.size() == 0) {
            return null;
        }
        String[] ret = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            ret[i] = entries.get(i).name;
        }
        return ret;
    }

    /**
     * Reads the helper's reply until it closes the connection. Each line of four colon-separated
     * fields, such as "a:1:b:2", adds (a,1) to secondaryEntries and (b,2) to entries. Other lines
     * are skipped, and a parse error stops the remaining lines. Both lists are then sorted by id
     * and repeated ids dropped.
     */
    private static boolean loadEntries() {
        Socket mSocket = connect();
        if (mSocket == null) {
            return false;
        }
        String msgs = "";
        try {
            OutputStream output = mSocket.getOutputStream();
            InputStream input = mSocket.getInputStream();
            writeInt(output, MOUNT_ENTRIES);
            writeInt(output, SOCKET_TIMEOUT);
            byte[] buffer = new byte[1024];
            while (true) {
                int ret = input.read(buffer);
                if (ret <= 0) {
                    break;
                }
                // Each chunk is decoded with the platform charset separately, then appended.
                msgs = msgs + new String(buffer, 0, ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lists are cleared even when the read failed, so a failed load leaves them empty and
        // the next lookup tries again.
        entries.clear();
        secondaryEntries.clear();
        try {
            String[] lines = msgs.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] fields = lines[i].split(":");
                if (fields.length == 4) {
                    MountEntry entry = new MountEntry();
                    entry.name = fields[0].trim();
                    entry.id = Integer.parseInt(fields[1].trim());
                    secondaryEntries.add(entry);
                    entry = new MountEntry();
                    entry.name = fields[2].trim();
                    entry.id = Integer.parseInt(fields[3].trim());
                    entries.add(entry);
                }
            }
        } catch (Exception e2) {
        }
        // With fewer than two entries the lists keep whatever was parsed, unsorted, and false is
        // returned.
        if (entries.size() < 2) {
            return false;
        }
        Comparator<Object> entryComp = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Only the sign of the id difference is returned, so ids sort ascending.
                int diff = ((MountEntry) o1).id - ((MountEntry) o2).id;
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        };
        Object[] ordEntriesAll = entries.toArray();
        Arrays.sort(ordEntriesAll, entryComp);
        entries.clear();
        entries.add((MountEntry) ordEntriesAll[0]);
        // Only neighbours are compared after sorting, so the first of each run of equal ids
        // survives; ids [0,0,1000] become [0,1000].
        for (int i = 1; i < ordEntriesAll.length; i++) {
            int nsize = entries.size();
            if (entries.size() >= 1 && ((MountEntry) ordEntriesAll[i]).id != entries.get(nsize - 1).id) {
                entries.add((MountEntry) ordEntriesAll[i]);
            }
        }
        Object[] ordEntries = secondaryEntries.toArray();
        Arrays.sort(ordEntries, entryComp);
        secondaryEntries.clear();
        // secondaryEntries gets at least as many items as entries from the parse loop, so it is
        // not empty when entries had two or more.
        secondaryEntries.add((MountEntry) ordEntries[0]);
        for (int i = 1; i < ordEntries.length; i++) {
            int nsize = secondaryEntries.size();
            if (nsize >= 1 && ((MountEntry) ordEntries[i]).id != secondaryEntries.get(nsize - 1).id) {
                secondaryEntries.add((MountEntry) ordEntries[i]);
            }
        }
        return true;
    }

    public static boolean installPackage(String pkgfilename, boolean reinstall) {
        // The socketLock is held across the helper request and any shell fallback, so package
        // operations run one at a time.
        synchronized (socketLock) {
            if (pkgfilename == null) {
                return false;
            }
            // The helper receives the path as converted by PathUtils2.toRootPath, while the shell
            // fallback quotes the original argument.
            String name = PathUtils2.toRootPath(pkgfilename, false);
            if (name == null) {
                return false;
            }
            Socket socket = connect();
            if (socket == null) {
                return false;
            }
            OutputStream output = null;
            InputStream input = null;
            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();
                // Request is code 16, the path, and reinstall as 1 or 0; a status of 0 ends the
                // method with true.
                writeInt(output, 16);
                writeString(output, name);
                writeInt(output, reinstall ? 1 : 0);
                int result = readInt(input);
                if (result != 0) {
                    // the server failed, fall back to the package manager in a root shell
                    String command = "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:$LD_LIBRARY_PATH;pm install -r " + quote(pkgfilename);
                    RootShell shell;
                    // On Android 5.0 and later the fallback shell uses the system SELinux context;
                    // earlier versions use a plain su shell.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        shell = obtainShell(true, true);
                    } else {
                        shell = getShell(true);
                    }
                    if (shell == null) {
                        return false;
                    }
                    CommandTask mTask = new CommandTask(shell);
                    mTask.command = command;
                    mTask.type = Integer.valueOf(16);
                    mTask.run();
                    // The shell goes back to the pool only if writing and reading worked; the
                    // return value then depends on whether pm printed a line containing "success".
                    if (((Boolean) mTask.success).booleanValue()) {
                        releaseShell(shell);
                    } else {
                        shell.closeShell();
                    }
                    return ((Boolean) mTask.getResult()).booleanValue();
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    socket.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

    /**
     * Same pattern as installPackage with request code 17 and the package name sent unchanged; a
     * non-zero status falls back to pm uninstall in a root shell.
     */
    public static boolean uninstallPackage(String pkgname) {
        synchronized (socketLock) {
            if (pkgname == null) {
                return false;
            }
            Socket socket = connect();
            if (socket == null) {
                return false;
            }
            OutputStream output = null;
            InputStream input = null;
            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();
                writeInt(output, 17);
                writeString(output, pkgname);
                int result = readInt(input);
                if (result != 0) {
                    // the server failed, fall back to the package manager in a root shell
                    String command = "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:$LD_LIBRARY_PATH;pm uninstall " + quote(pkgname);
                    RootShell shell;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        shell = obtainShell(true, true);
                    } else {
                        shell = getShell(true);
                    }
                    if (shell == null) {
                        return false;
                    }
                    CommandTask mTask = new CommandTask(shell);
                    mTask.command = command;
                    mTask.type = Integer.valueOf(17);
                    mTask.run();
                    if (((Boolean) mTask.success).booleanValue()) {
                        releaseShell(shell);
                    } else {
                        shell.closeShell();
                    }
                    return ((Boolean) mTask.getResult()).booleanValue();
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    socket.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }

    /**
     * Mirrors getNameById on the list built from the first two fields of each line.
     */
    public static String getSecondaryNameById(int id) {
        if (secondaryEntries.size() == 0) {
            loadEntries();
        }
        for (int i = 0; i < secondaryEntries.size(); i++) {
            if (secondaryEntries.get(i).id == id) {
                return secondaryEntries.get(i).name;
            }
        }
        return null;
    }

    /**
     * Mirrors getIdByName; -1 when the name is absent.
     */
    public static int getSecondaryIdByName(String name) {
        if (secondaryEntries.size() == 0) {
            loadEntries();
        }
        for (int i = 0; i < secondaryEntries.size(); i++) {
            if (secondaryEntries.get(i).name.equals(name)) {
                return secondaryEntries.get(i).id;
            }
        }
        return -1;
    }

    /**
     * Mirrors getNames; null when the list is still empty after loading.
     */
    public static String[] getSecondaryNames() {
        if (secondaryEntries.size() == 0) {
            loadEntries();
        }
        if (secondaryEntries.size() == 0) {
            return null;
        }
        String[] ret = new String[secondaryEntries.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = secondaryEntries.get(i).name;
        }
        return ret;
    }

    public static boolean runNativeCommand(String cmd, boolean oldStyle) throws NativeException {
        // Uses request code 2 and lets oldStyle control how PathUtils2.toRootPath converts the
        // command.
        return sendCommand(cmd, oldStyle, true);
    }

    public static boolean runSimpleCommand(String cmd) throws NativeException {
        // Uses request code 3 with the default conversion of the command.
        return sendCommand(cmd, false, false);
    }

    /**
     * Sends the code and the converted string, then maps the status: 0 gives true, any other value
     * throws a NativeException built by PathChooser.getErrorMessage, and an I/O error gives false.
     */
    private static boolean sendCommand(String cmd, boolean oldStyle, boolean isEstool) throws NativeException {
        if (cmd == null) {
            return false;
        }
        InputStream input = null;
        OutputStream output = null;
        int code = isEstool ? 2 : 3;
        String name = PathUtils2.toRootPath(cmd, oldStyle);
        if (name == null) {
            return false;
        }
        Socket socket = connect();
        if (socket == null) {
            return false;
        }
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            writeInt(output, code);
            writeString(output, name);
            int result = readInt(input);
            if (result != 0) {
                throw new NativeException(PathChooser.getErrorMessage(result));
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Sends request code 7 followed by both strings, unconverted; a non-zero status becomes a
     * NativeException, and I/O errors give false.
     */
    public static boolean runStringPairCommand(String a, String b) throws NativeException {
        Socket mSocket;
        InputStream input = null;
        OutputStream output = null;
        if (a == null || b == null) {
            return false;
        }
        mSocket = connect();
        if (mSocket == null) {
            return false;
        }
        try {
            input = mSocket.getInputStream();
            output = mSocket.getOutputStream();
            writeInt(output, 7);
            writeString(output, a);
            writeString(output, b);
            int hr = readInt(input);
            if (hr != 0) {
                throw new NativeException(PathChooser.getErrorMessage(hr));
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                mSocket.close();
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static void setBinaryDir(String dir) {
        // Must run before extraction, startup or getSuPortPath, which all derive paths from
        // binaryPath.
        binaryPath = dir + "/libestool2.so";
    }

    public static String getBinaryPath() {
        return binaryPath;
    }

    /**
     * Deletes the old binary, copies the raw resource chosen by CPU width, and makes the file
     * readable and executable for all users. It then stores the resource's name so
     * needsBinaryExtract can detect a changed resource; any exception gives false.
     */
    public static boolean extractBinary(Context context) {
        File tempFile = new File(binaryPath);
        tempFile.delete();
        try {
            int resourceId = getServerResourceId();
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            CommonUtils.copyStreamToFile(inputStream, binaryPath, -1);
            inputStream.close();
            // The false ownerOnly argument grants the permission to every user, not only the app's
            // own uid.
            tempFile.setExecutable(true, false);
            tempFile.setReadable(true, false);
            AppSettings.getInstance().setEstoolResourceName(FexApplication.getInstance().getResources().getResourceName(resourceId));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the binary is missing, its length differs from the resource's available() count,
     * or the stored resource name differs. If opening the resource throws, resourceLength stays 0,
     * so any non-empty file counts as needing extraction.
     */
    public static boolean needsBinaryExtract() {
        File binary = new File(binaryPath);
        if (!binary.exists()) {
            return true;
        }
        int resourceId = getServerResourceId();
        long fileLength = binary.length();
        long resourceLength = 0;
        InputStream inputStream = null;
        try {
            Resources res = FexApplication.getInstance().getResources();
            inputStream = res.openRawResource(resourceId);
            resourceLength = (long) inputStream.available();
            if (fileLength != resourceLength) {
                return true;
            }
            AppSettings mAs = AppSettings.getInstance();
            String resourceName = res.getResourceName(resourceId);
            String currentVersion = mAs.getEstoolResourceName();
            if (currentVersion == null || !currentVersion.equals(resourceName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            if (fileLength == resourceLength) {
                return false;
            }
            return true;
        } finally {
            IoUtils.closeInput(inputStream);
        }
    }

    public static int getServerResourceId() {
        // CPUHelper.is64Bit chooses between the two raw resource ids.
        if (CPUHelper.is64Bit()) {
            return 2131755011;
        }
        return 2131755010;
    }

    /**
     * Returns the session only when the helper accepted the path; the caller then uses readChunk
     * and seekRead with it and must call closeSession.
     */
    public static Object openRequest(String path) {
        if (path == null) {
            return null;
        }
        SocketRequest req = new SocketRequest(path);
        connectSession(req);
        if (req.done) {
            return req;
        }
        return null;
    }

    /**
     * Sends request code 200 with the path; on status 0 the socket stays open inside the request
     * for later reads and seeks, and on an exception the streams and socket are closed.
     */
    private static void connectSession(Object session) {
        SocketRequest request = (SocketRequest) session;
        Socket socket = connect();
        if (socket == null) {
            request.setDone(false);
            return;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 200);
            writeString(output, request.path);
            if (readInt(input) != 0) {
                request.setDone(false);
                return;
            }
            request.socket = socket;
            request.setDone(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (Exception e2) {
            }
            request.setDone(false);
        }
    }

    /**
     * Sends code 11 with the wanted length. The helper answers with a count, negative on error,
     * followed by that many bytes, which are copied into buffer at offset. A stream that ends
     * early closes the session and yields -1.
     */
    private static void performRead(Object session) {
        SocketRequest request = (SocketRequest) session;
        if (request == null || request.closed) {
            request.setResult(-1);
            return;
        }
        try {
            OutputStream output = request.socket.getOutputStream();
            InputStream input = request.socket.getInputStream();
            writeInt(output, 11);
            writeInt(output, request.length);
            int ret = readInt(input);
            if (ret < 0) {
                request.setResult(ret);
                return;
            }
            int length = ret;
            while (length > 0) {
                // The write position advances by what has already arrived: with ret 4096 and a
                // first read of 1500 bytes, the next read starts at offset+1500 and asks for 2596.
                int bytes = input.read(request.buffer, request.offset + (ret - length), length);
                if (bytes <= 0) {
                    break;
                }
                length -= bytes;
            }
            if (length == 0) {
                request.setResult(ret);
                return;
            }
            throw new IOException("Cannot finish reading data.");
        } catch (Exception e) {
            e.printStackTrace();
            closeSession(request);
            request.setResult(-1);
        }
    }

    /**
     * Synchronized on the class like connect, seekRead and closeSession, so only one of these runs
     * at a time across all sessions.
     */
    public static synchronized int readChunk(Object session, byte[] buffer, int offset, int length) {
        ((SocketRequest) session).length = length;
        ((SocketRequest) session).offset = offset;
        ((SocketRequest) session).buffer = buffer;
        performRead(session);
        return ((SocketRequest) session).result;
    }

    /**
     * Sends code 201, the 64-bit position and whence, and stores the 64-bit reply; an error closes
     * the session and stores -1.
     */
    private static void sendSeek(Object session) {
        SocketRequest request = (SocketRequest) session;
        if (request == null || request.closed) {
            request.setLongResult(-1);
            return;
        }
        try {
            OutputStream output = request.socket.getOutputStream();
            InputStream input = request.socket.getInputStream();
            writeInt(output, 201);
            writeLong(output, request.position);
            writeInt(output, request.whence);
            request.setLongResult(readLong(input));
        } catch (Exception e) {
            e.printStackTrace();
            closeSession(request);
            request.setLongResult(-1);
        }
    }

    /**
     * Stores the arguments in the session and returns the helper's reply from sendSeek.
     */
    public static synchronized long seekRead(Object session, long position, int whence) {
        ((SocketRequest) session).whence = whence;
        ((SocketRequest) session).position = position;
        sendSeek(session);
        return ((SocketRequest) session).longResult;
    }

    /**
     * Can be called repeatedly; the closed flag makes later calls do nothing and later reads or
     * seeks return -1.
     */
    public static synchronized void closeSession(Object session) {
        closeSocket(session);
    }

    private static void closeSocket(Object session) {
        SocketRequest request = (SocketRequest) session;
        if (request != null && !request.closed) {
            try {
                // The flag is set before the streams close, so the session counts as closed even
                // if closing throws.
                request.closed = true;
                OutputStream output = request.socket.getOutputStream();
                InputStream input = request.socket.getInputStream();
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                request.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes flat triples of mount point, device and mode, and builds one shell line such as "mount
     * -o remount,rw '/dev/block/sda1' '/system';" for each. On Android 5.0 and later each triple
     * is also sent to the helper, whose result is ignored. An empty array returns true without
     * running anything.
     */
    public static boolean remountPartitions(String[] partitionPairs) {
        RootShell shell = getShell(true);
        if (shell == null) {
            return false;
        }
        boolean system = !shell.root;
        try {
            String command = "";
            for (int i = 0; i < partitionPairs.length; i += 3) {
                if (partitionPairs[i + 2].equals("rw")) {
                    command = command + "mount -o remount,rw " + quote(partitionPairs[i + 1]) + " " + quote(partitionPairs[i]) + ";";
                    if (DeviceInfo.getSdkVersion() >= 21) {
                        remountViaServer(partitionPairs[i + 1], partitionPairs[i], true);
                    }
                } else {
                    command = command + "mount -o remount,ro " + quote(partitionPairs[i + 1]) + " " + quote(partitionPairs[i]) + ";";
                    if (DeviceInfo.getSdkVersion() >= 21) {
                        remountViaServer(partitionPairs[i + 1], partitionPairs[i], false);
                    }
                }
            }
            if (command.length() == 0) {
                return true;
            }
            CommandTask mTask = new CommandTask(shell);
            mTask.command = command;
            // Type 6 makes any output line over two characters count as failure, which is the
            // value returned.
            mTask.type = Integer.valueOf(6);
            mTask.run();
            if (!((Boolean) mTask.success).booleanValue()) {
                system = true;
            }
            return ((Boolean) mTask.getResult()).booleanValue();
        } finally {
            // Shells that are not root, or whose task failed, are closed; only working root shells
            // return to the pool.
            if (system) {
                shell.closeShell();
            } else {
                releaseShell(shell);
            }
        }
    }

    /**
     * Sends code 6 with device, mount point and 1 or 0 for read-write; non-zero statuses are
     * logged and give false.
     */
    private static boolean remountViaServer(String device, String mountPoint, boolean readWrite) {
        Socket mSocket;
        InputStream input = null;
        OutputStream output = null;
        mSocket = connect();
        if (mSocket == null) {
            return false;
        }
        try {
            input = mSocket.getInputStream();
            output = mSocket.getOutputStream();
            writeInt(output, 6);
            writeString(output, device);
            writeString(output, mountPoint);
            writeInt(output, readWrite ? 1 : 0);
            int res = readInt(input);
            if (res == 0) {
                return true;
            }
            Logger.error("EEE", "estool mount return:" + res);
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                mSocket.close();
            } catch (IOException e) {
                return false;
            }
        }
    }

    @WorkerThread
    public static boolean isRootReady(Context context, boolean recheck) {
        // Three paths: with no context and no recheck the cached flag is returned. With recheck,
        // the binary is re-extracted if needed and the helper is started. With a context but no
        // recheck, the cache is returned while the settings allow root, and cleared otherwise.
        if (context != null || recheck) {
            if (binaryPath == null) {
                return false;
            }
            boolean install = AppSettings.getInstance().isRootExplorerEnabled() && AppSettings.getInstance().isRootPermissionGranted();
            if (recheck && !install) {
                rootAvailable = install;
                return false;
            } else if (recheck) {
                if (needsBinaryExtract()) {
                    boolean extracted = false;
                    try {
                        extracted = extractBinary(context);
                    } catch (Exception e) {
                    }
                    if (!extracted) {
                        return false;
                    }
                }
                boolean ret = tryStartServer(recheck);
                // tryStartServer leaves rootAvailable equal to its result on every path, so this
                // makes exactly one more attempt whenever the first fails.
                if (ret || rootAvailable) {
                    return ret;
                }
                return tryStartServer(recheck);
            } else if (install) {
                return rootAvailable;
            } else {
                rootAvailable = install;
                return false;
            }
        } else {
            return rootAvailable;
        }
    }

    /**
     * A helper that already passes the connect handshake ends the method with true. Otherwise su
     * must exist and open a shell, the binary is made readable and executable for all, the helper
     * is launched, and a second connect confirms it. The launching shell stays open after a
     * success and is closed only on failure.
     */
    public static boolean tryStartServer(boolean recheck) {
        RootShell shell = null;
        try {
            Socket socket = connect();
            if (socket != null) {
                IoUtils.closeSocket(socket);
                rootAvailable = true;
                return true;
            }
            if (!isSuInstalled()) {
                rootAvailable = false;
                return false;
            }
            shell = getShell(true);
            if (shell == null) {
                rootAvailable = false;
                return false;
            }
            rootAvailable = true;
            File file = new File(binaryPath);
            file.setReadable(true, false);
            file.setExecutable(true, false);
            if (!startRootServer(shell)) {
                rootAvailable = false;
                return false;
            }
            Socket socket1 = connect();
            if (socket1 == null) {
                rootAvailable = false;
            } else {
                IoUtils.closeSocket(socket1);
            }
            return rootAvailable;
        } catch (Exception e) {
            rootAvailable = false;
            return false;
        } finally {
            if (shell != null && !rootAvailable) {
                shell.closeShell();
            }
        }
    }

    public static void resetRootState() {
        rootAvailable = false;
    }

    private static boolean startRootServer(RootShell shell) {
        // Builds the command line as the binary path, port 23486, and the su_port path; the shell
        // does not wait for the helper to finish.
        String args = " 23486 " + getSuPortPath();
        try {
            Logger.debug("estool", "startRootServer = " + binaryPath + args);
            shell.writer.write(binaryPath + args + "\n");
            shell.writer.flush();
        } catch (Exception e) {
            return false;
        }
        try {
            // Gives the helper two seconds to start listening; true means only that the command
            // was written, and tryStartServer confirms with connect.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        return true;
    }

    private static String getSuPortPath() {
        // Goes two directory levels above the binary's path and appends files/comm/su_port.
        return PathUtils2.getParentPath(PathUtils2.getParentPath(binaryPath)) + "files/comm/su_port";
    }

    public static boolean isSuInstalled() {
        // Checks only that an su file exists, without checking for a daemon or usability.
        return checkSuBinary(false);
    }

    public static boolean checkSuBinary(boolean checkDaemon) {
        // Looks in the PATH directories first and falls back to the fixed system locations.
        return checkSuInPath(checkDaemon) ? true : checkSuFiles(checkDaemon);
    }

    /**
     * Scans each PATH directory for an su file. Without checkDaemon the first hit gives true. With
     * checkDaemon, below API 18 the result is SuChecker.isUsable on that file, and from API 18 a
     * daemonsu file must exist in any PATH directory.
     */
    public static boolean checkSuInPath(boolean checkDaemon) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        String[] paths = path.split(":");
        if (paths == null) {
            return false;
        }
        for (int i = 0; i < paths.length; i++) {
            try {
                if (new File(paths[i] + "/su").exists()) {
                    if (!checkDaemon) {
                        return true;
                    }
                    if (DeviceInfo.getSdkVersion() < 18) {
                        return SuChecker.isUsable(paths[i] + "/su");
                    }
                    for (int j = 0; j < paths.length; j++) {
                        if (new File(paths[j] + "/daemonsu").exists()) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Same rules as checkSuInPath but over a fixed list of locations, with daemonsu looked up in
     * the matching fixed list.
     */
    public static boolean checkSuFiles(boolean checkDaemon) {
        String[] su = new String[]{"/system/xbin/su", "/system/sbin/su", "/system/bin/su", "/vendor/bin/su", "/sbin/su", "/su/bin"};
        String[] suDaemon = new String[]{"/system/xbin/daemonsu", "/system/sbin/daemonsu", "/system/bin/daemonsu", "/vendor/bin/daemonsu", "/sbin/daemonsu", "/su/bin/daemonsu"};
        for (int i = 0; i < su.length; i++) {
            try {
                if (new File(su[i]).exists()) {
                    if (!checkDaemon) {
                        return true;
                    }
                    if (DeviceInfo.getSdkVersion() < 18) {
                        return SuChecker.isUsable(su[i]);
                    }
                    for (int j = 0; j < suDaemon.length; j++) {
                        if (new File(suDaemon[j]).exists()) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean isEndMarker(String l) {
        // The first-character and length checks skip the full comparison for most lines; l must be
        // non-empty, which executeCommand ensures by skipping blank lines first.
        return l.charAt(0) == '$' && l.length() == 22 && l.equals("$-----ESTOOL-END-----$");
    }

    /**
     * Root shells go to the queue matching their system flag, and every other shell is closed; the
     * pools have no size limit, and the caller must not use the shell afterwards.
     */
    public static void releaseShell(RootShell shell) {
        if (shell == null) {
            return;
        }
        if (shell.root) {
            if (shell.system) {
                synchronized (idleSystemShells) {
                    try {
                        idleSystemShells.add(shell);
                    } catch (Exception e) {
                        shell.closeShell();
                    }
                }
                return;
            }
            synchronized (idleShells) {
                try {
                    idleShells.add(shell);
                } catch (Exception e2) {
                    shell.closeShell();
                }
            }
            return;
        }
        shell.closeShell();
    }

    public static String[] getMountLines() {
        return getMounts(false);
    }

    /**
     * Returns flat "mountpoint device mode" triples. On Android 5.0 and later the text comes from
     * the helper and each line goes through parseMountLine. Earlier versions run "mount" in a
     * shell as task type 5.
     */
    public static String[] getMounts(boolean ro) {
        String out;
        String next;
        if (DeviceInfo.getSdkVersion() >= 21) {
            out = readMountLine();
            if (out == null) {
                return null;
            }
            next = null;
            String[] lines = out.split("\n");
            for (int i = 0; i < lines.length; i++) {
                out = CommandTask.parseMountLine(lines[i], ro);
                if (out != null) {
                    if (next == null) {
                        next = out;
                    } else {
                        next = next + " " + out;
                    }
                }
            }
            return next.split("\\s+");
        }
        RootShell shell = getShell(false);
        if (shell == null) {
            return null;
        }
        boolean system = !shell.root;
        try {
            CommandTask mTask = new CommandTask(shell);
            mTask.command = "mount";
            mTask.type = Integer.valueOf(5);
            // false is passed as null, which parseMountLine treats the same as false.
            mTask.extra = ro ? Boolean.valueOf(ro) : null;
            mTask.run();
            if (!((Boolean) mTask.success).booleanValue()) {
                system = true;
                return null;
            }
            if (!((Boolean) mTask.getResult()).booleanValue()) {
                return null;
            }
            String temp = (String) mTask.data;
            if (temp == null) {
                return null;
            }
            return temp.split("\\s+");
        } finally {
            if (system) {
                shell.closeShell();
            } else {
                releaseShell(shell);
            }
        }
    }

    /**
     * Sends code 5; after status 0 the helper sends one length-prefixed string, and an empty
     * string is returned as null.
     */
    private static String readMountLine() {
        InputStream input = null;
        OutputStream output = null;
        Socket mSocket = connect();
        if (mSocket == null) {
            return null;
        }
        try {
            input = mSocket.getInputStream();
            output = mSocket.getOutputStream();
            writeInt(output, 5);
            if (readInt(input) != 0) {
                return null;
            }
            String readString = readString(input);
            if (readString != null && readString.length() == 0) {
                return null;
            }
            return readString;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                mSocket.close();
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static String[] findMountForPath(String path, String newMode) {
        String[] mounts = getMounts(true);
        if (mounts == null) {
            return null;
        }
        // sort the mount points in descending order so nested ones come before their parents
        for (int i = 1; i < mounts.length / 3; i++) {
            String[] temp2 = new String[]{mounts[i * 3], mounts[(i * 3) + 1], mounts[(i * 3) + 2]};
            int j = i;
            // Insertion sort on triples by mount point, largest string first;
            // ["/","/system","/data"] becomes ["/system","/data","/"].
            while (j > 0 && mounts[(j - 1) * 3].compareTo(temp2[0]) < 0) {
                mounts[j * 3] = mounts[(j - 1) * 3];
                mounts[(j * 3) + 1] = mounts[((j - 1) * 3) + 1];
                mounts[(j * 3) + 2] = mounts[((j - 1) * 3) + 2];
                j--;
            }
            mounts[j * 3] = temp2[0];
            mounts[(j * 3) + 1] = temp2[1];
            mounts[(j * 3) + 2] = temp2[2];
        }
        for (int i2 = 0; i2 < mounts.length / 3; i2++) {
            // The root mount is used only when the path itself is "/"; any other path takes the
            // first, largest mount point for which PathUtils2.isSubPath holds.
            if ((PathUtils2.isSubPath(mounts[3 * i2], path) && !mounts[3 * i2].equals("/")) || (path.equals("/") && mounts[3 * i2].equals("/"))) {
                String[] mountCmd = new String[]{mounts[3 * i2], mounts[(3 * i2) + 1], newMode};
                if (remountPartitions(mountCmd)) {
                    // The returned triple carries the old mode in place of newMode, so the caller
                    // can pass it back to restore the mount.
                    mountCmd[2] = mounts[(3 * i2) + 2];
                    return mountCmd;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Remounts the source's file system read-write, runs mv as task type 4 in a root shell, and
     * restores the mount afterwards; any output line over two characters gives false.
     */
    public static boolean moveFile(String oldFilename, String newFilename) {
        if (oldFilename == null || newFilename == null) {
            return false;
        }
        String command = "mv " + quote(oldFilename) + " " + quote(newFilename);
        RootShell shell = getShell(true);
        if (shell == null) {
            return false;
        }
        String[] changes = PathUtils2.remountForPath(oldFilename, "rw");
        CommandTask mTask = new CommandTask(shell);
        mTask.command = command;
        mTask.type = Integer.valueOf(4);
        mTask.run();
        if (((Boolean) mTask.success).booleanValue()) {
            releaseShell(shell);
        } else {
            shell.closeShell();
        }
        if (changes != null) {
            PathUtils2.restoreMount(changes);
        }
        return ((Boolean) mTask.getResult()).booleanValue();
    }

    // Single-quotes an argument for the shell so it is never expanded.
    private static String quote(String s) {
        // An embedded quote closes the quoted run, adds an escaped quote and reopens it: a'b
        // becomes 'a'\''b'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Joins with "\n" and no trailing newline: ["a","b"] gives "a\nb", an empty array gives "" and
     * null gives "".
     */
    public static String joinLines(String[] lines) {
        if (lines == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("");
        int i = 0;
        while (i < lines.length - 1) {
            buf.append(lines[i] + "\n");
            i++;
        }
        if (lines.length > 0) {
            buf.append(lines[i]);
        }
        return buf.toString();
    }

    /**
     * Returns the lines only when their count is a multiple of three, the size of one triple:
     * "a\nb\nc" passes and "a\nb" gives null; trailing empty lines are dropped by split.
     */
    public static String[] splitLines(String buf) {
        String[] lines = buf.split("\n");
        if (lines.length % 3 == 0) {
            return lines;
        }
        return null;
    }

    public static void shutdownServer(@IntRange(from = 1, to = 65535) int mPort) {
        Socket mSocket = null;
        try {
            InetSocketAddress address = new InetSocketAddress(Inet4Address.getLocalHost(), mPort);
            mSocket = new Socket();
            mSocket.connect(address);
            writeInt(mSocket.getOutputStream(), SET_EXIT);
            Logger.debug("estool", "write cmd EXIT(100)");
        } catch (IOException e) {
            Logger.warn("estool", "write cmd EXIT(100) failed.", e);
        } finally {
            IoUtils.closeSocket(mSocket);
        }
    }

    public static void showRootPromptDialog(Context context) {
        // Does nothing from API 21 on; earlier versions show a dialog that cannot be cancelled.
        if (DeviceInfo.getSdkVersion() >= 21) {
            return;
        }
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(2131822218);
        builder.setMessage(2131823483);
        builder.setPositiveButton(context.getString(2131821189), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sends code 9 with the local form of the path. The reply is a status, a permission string,
     * the size as two ints (high then low), mtime in seconds, one ignored int, and the file name.
     */
    public static FileInfo getFileInfo(String path) {
        if (path == null) {
            return null;
        }
        String name = PathUtils2.toLocalPath(path);
        if (name == null) {
            return null;
        }
        Socket socket = connect();
        if (socket == null) {
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            writeInt(output, 9);
            writeString(output, name);
            if (readInt(input) != 0) {
                return null;
            }
            String perm = readString(input);
            // The low word is masked so its top bit is not sign-extended: high 1 and low 16 give
            // 4294967312, and high 0 and low -1 give 4294967295.
            long size = ((long) readInt(input) << 32) + (readInt(input) & 0xffffffffL);
            int mtime = readInt(input);
            readInt(input);
            String fileName = readString(input);
            FileInfo info = new FileInfo("");
            info.name = fileName;
            // A leading 'd' or 'e' marks a directory, and 'l' or 'e' marks a link, so 'e' sets
            // both flags.
            boolean dir = perm.charAt(0) == 'd' || perm.charAt(0) == 'e';
            info.isDirectory = dir;
            info.path = path;
            if (dir) {
                info.size = 0L;
            } else {
                info.size = size;
            }
            // Multiplying by 1000L makes the product a long, so second counts beyond about 24 days
            // do not overflow an int.
            info.lastModified = mtime * 1000L;
            // perm needs at least ten characters and name at least one; shorter values throw
            // StringIndexOutOfBoundsException, which the IOException handler does not catch.
            info.permissions = perm.substring(1, 10);
            info.hidden = info.name.charAt(0) == '.';
            // Paths for which PathUtils2.usesGroupPermission holds take read and write from the
            // group triple (characters 3 and 4) instead of the owner triple.
            if (PathUtils2.usesGroupPermission(info.path)) {
                info.readable = info.permissions.charAt(3) == 'r';
                info.writable = info.permissions.charAt(4) == 'w';
            } else {
                info.readable = info.permissions.charAt(0) == 'r';
                info.writable = info.permissions.charAt(1) == 'w';
            }
            if (perm.charAt(0) == 'l' || perm.charAt(0) == 'e') {
                info.isLink = true;
            }
            return info;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sends code 11 with the local path. On status 0 the returned stream takes ownership of the
     * socket and the caller must close it; a non-zero status or an IOException closes everything
     * and gives null.
     */
    public static InputStream openInputStream(String path) {
        if (path == null) {
            return null;
        }
        String name = PathUtils2.toLocalPath(path);
        if (name == null) {
            return null;
        }
        Socket socket = connect();
        if (socket == null) {
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 11);
            writeString(output, name);
            if (readInt(input) == 0) {
                return new SocketInputStream(socket, input, output);
            }
        } catch (IOException e) {
        } catch (Throwable th) {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (IOException e) {
                return null;
            }
            // Other throwables close the connection and are then rethrown.
            throw th;
        }
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            socket.close();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Sends code 1 and the unconverted path, then hands each record to
     * ListingReceiver.getInstance(null).onEntry along with the listener.
     */
    public static void listDirectory(String path, Object listener) {
        if (path == null) {
            return;
        }
        Socket socket = connect();
        if (socket == null) {
            return;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            writeInt(output, 1);
            writeString(output, path);
            // the listing ends when the server closes the stream
            while (true) {
                // readFully hitting end of stream throws "Length Mismatch", which the empty catch
                // below turns into a normal end of listing.
                String perm = readString(input);
                long size = ((long) readInt(input) << 32) + (readInt(input) & 0xffffffffL);
                int mtime = readInt(input);
                int flags = readInt(input);
                String name = readString(input);
                ListingReceiver.getInstance(null).onEntry(perm, size, mtime, flags, name, listener);
            }
        } catch (IOException e) {
        } finally {
            IoUtils.closeInput(input);
            IoUtils.closeOutput(output);
            IoUtils.closeSocket(socket);
        }
    }

    /**
     * Sends code 10 with the local path; on status 0 the returned stream owns the socket, and
     * every other outcome closes it and gives null.
     */
    public static OutputStream openOutputStream(String path) {
        if (path == null) {
            return null;
        }
        String name = PathUtils2.toLocalPath(path);
        if (name == null) {
            return null;
        }
        Socket socket = connect();
        if (socket == null) {
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 10);
            writeString(output, name);
            if (readInt(input) == 0) {
                return new SocketOutputStream(socket, input, output);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            throw th;
        }
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static synchronized Socket connect() {
        // Never starts the helper; it returns null when nothing is listening.
        return connectServer(false);
    }

    /**
     * Synchronized on the class, so connection setup never overlaps the synchronized session
     * methods. After a version check and token handshake the open socket is returned. A version
     * other than 44 shuts the helper down, re-extracts the binary and gives null.
     */
    private static synchronized Socket connectServer(boolean startIfNeeded) {
        Socket socket = new Socket();
        File file = null;
        try {
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 23486));
            Logger.debug("estool", "connected 127.0.0.1:23486");
        } catch (Exception e) {
            socket = null;
        }
        if (socket != null) {
            try {
                OutputStream output = socket.getOutputStream();
                InputStream input = socket.getInputStream();
                if (readVersion(input, output) != 44) {
                    Logger.debug("estool", "version mismatch, try rewrite estool.");
                    IoUtils.closeSocket(socket);
                    shutdownServer(23486);
                    extractBinary(FexApplication.getInstance());
                    return null;
                }
                // authenticate by creating a token file that the server checks for
                writeInt(output, 208);
                String token = UUID.randomUUID().toString();
                file = new File(SuChecker.tokenDir, token);
                // The file is created empty under a random UUID name and deleted in finally
                // whether or not the handshake succeeded.
                if (!file.exists() && !file.createNewFile()) {
                    throw new IOException("cant create auth token file");
                }
                writeString(output, token);
                // The reply value is not checked; only its arrival matters before the socket is
                // handed back.
                readInt(input);
                return socket;
            } catch (Exception e) {
                IoUtils.closeSocket(socket);
                return null;
            } finally {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        if (!startIfNeeded) {
            return null;
        }
        try {
            if (needsBinaryExtract() && !extractBinary(FexApplication.getInstance())) {
                return null;
            }
            // tryStartServer connects with startIfNeeded false, and the retry here passes false
            // too, so the recursion stops after one level.
            if (tryStartServer(true)) {
                return connectServer(false);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null path returns the default stat with -1 fields and no request sent.
     */
    public static FileStat getFileStat(String path) {
        FileStat stat = new FileStat(path);
        if (path == null) {
            return stat;
        }
        fetchFileStat(stat);
        return stat;
    }

    /**
     * Sends code 202 with the path; after status 0 three ints arrive, and Java evaluates arguments
     * left to right, so they land in mode, uid and gid in that order. Every failure stores -1 in
     * all three.
     */
    private static void fetchFileStat(Object statRequest) {
        FileStat stat = (FileStat) statRequest;
        Socket socket = connect();
        if (socket == null) {
            stat.setIds(-1, -1, -1);
            return;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 202);
            writeString(output, stat.path);
            if (readInt(input) != 0) {
                stat.setIds(-1, -1, -1);
                return;
            }
            stat.setIds(readInt(input), readInt(input), readInt(input));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (Exception e2) {
            }
            stat.setIds(-1, -1, -1);
        } finally {
            IoUtils.closeSocket(socket);
        }
    }

    /**
     * Overwrites stat.path with the target, remounts its file system read-write around the
     * request, and returns the success flag sendFileStat set; -1 fields are sent as they are.
     */
    public static boolean applyFileStat(String path, FileStat stat) {
        if (path == null) {
            return false;
        }
        String[] changes = PathUtils2.remountForPath(path, "rw");
        stat.path = path;
        sendFileStat(stat);
        if (changes != null) {
            PathUtils2.restoreMount(changes);
        }
        return stat.success;
    }

    /**
     * Sends code 203 with the path, mode, uid and gid; status 0 sets success true, and any other
     * reply or exception sets it false.
     */
    private static void sendFileStat(Object statRequest) {
        FileStat stat = (FileStat) statRequest;
        Socket socket = connect();
        if (socket == null) {
            stat.setSuccess(false);
            return;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 203);
            writeString(output, stat.path);
            writeInt(output, stat.mode);
            writeInt(output, stat.uid);
            writeInt(output, stat.gid);
            if (readInt(input) != 0) {
                stat.setSuccess(false);
                return;
            }
            stat.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (Exception e2) {
            }
            stat.setSuccess(false);
        } finally {
            IoUtils.closeSocket(socket);
        }
    }

    /**
     * Copies the target's modification time (milliseconds divided by 1000), mode and uid onto
     * filename; gid is reset to -1 before applying, and every exception is ignored.
     */
    public static void copyFileAttributes(String filename, FileObject target, boolean exec) {
        try {
            touchFile(filename, target.lastModified() / 1000);
            FileStat stat = getFileStat(target.getDisplayPath());
            stat.gid = -1;
            if (exec) {
                // 511 is octal 0777, so exec adds read, write and execute for owner, group and
                // others to the copied mode.
                stat.mode |= 511;
            }
            applyFileStat(filename, stat);
        } catch (Exception e) {
        }
    }

    /**
     * Sends code 207, the path and a 64-bit time in seconds; when connect returns null, the first
     * stream call throws and the catch gives false.
     */
    public static boolean touchFile(String filename, long time) {
        Socket socket = connect();
        InputStream input = null;
        OutputStream output = null;
        try {
            output = socket.getOutputStream();
            input = socket.getInputStream();
            writeInt(output, 207);
            writeString(output, filename);
            writeLong(output, time);
            return readInt(input) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public static String readString(InputStream input) throws IOException {
        // Decodes with the platform default charset, matching writeString's getBytes.
        return new String(readBytes(input));
    }

    public static int readInt(InputStream input) throws IOException {
        byte[] buf = new byte[4];
        if (readFully(input, buf)) {
            // Big-endian, with each byte masked so it is not sign-extended: bytes 00 00 01 02 give
            // 258, and FF FF FF FF gives -1.
            return ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16) | ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
        } else {
            throw new IOException("Length Mismatch");
        }
    }

    private static long readLong(InputStream input) throws IOException {
        byte[] buf = new byte[8];
        if (readFully(input, buf)) {
            // Same big-endian layout over eight bytes; the last byte is ORed in unshifted.
            long high = ((long) (buf[0] & 0xff) << 56) | ((long) (buf[1] & 0xff) << 48) | ((long) (buf[2] & 0xff) << 40)
                    | ((long) (buf[3] & 0xff) << 32) | ((long) (buf[4] & 0xff) << 24) | ((long) (buf[5] & 0xff) << 16)
                    | ((long) (buf[6] & 0xff) << 8);
            return (buf[7] & 0xff) | high;
        } else {
            throw new IOException("Length Mismatch");
        }
    }

    public static byte[] readBytes(InputStream input) throws IOException {
        // A zero length gives an empty array; a negative length throws NegativeArraySizeException
        // before any bytes are read.
        int length = readInt(input);
        byte[] buf = new byte[length];
        if (readFully(input, buf)) {
            return buf;
        }
        throw new IOException("Length Mismatch");
    }

    /** Fills buf, over as many reads as the stream needs; false when it ends first. */
    private static boolean readFully(InputStream input, byte[] buf) throws IOException {
        int off = 0;
        // A zero-length buffer returns true without reading anything.
        while (off < buf.length) {
            int n = input.read(buf, off, buf.length - off);
            if (n == -1) {
                return false;
            }
            off += n;
        }
        return true;
    }

    public static void writeInt(OutputStream os, int val) throws IOException {
        // Writes the most significant byte first: 258 becomes 00 00 01 02, the form readInt
        // expects.
        os.write(new byte[]{(byte) (val >>> 24), (byte) (val >>> 16), (byte) (val >>> 8), (byte) val});
    }

    public static void writeLong(OutputStream os, long val) throws IOException {
        // Eight bytes, most significant first, the form readLong expects.
        os.write(new byte[]{(byte) ((int) ((val >>> 56) & 255)), (byte) ((int) ((val >>> 48) & 255)), (byte) ((int) ((val >>> 40) & 255)), (byte) ((int) ((val >>> 32) & 255)), (byte) ((int) ((val >>> 24) & 255)), (byte) ((int) ((val >>> 16) & 255)), (byte) ((int) ((val >>> 8) & 255)), (byte) ((int) ((val >>> 0) & 255))});
    }

    public static void writeString(OutputStream os, String s) throws IOException {
        // The length prefix counts encoded bytes, not characters, so a character that encodes to
        // two bytes adds two.
        byte[] mBytes = s.getBytes();
        writeInt(os, mBytes.length);
        os.write(mBytes);
    }

    public static int readVersion(InputStream is, OutputStream os) throws IOException {
        // Write errors propagate to the caller, while read errors become VERSION_CODE, which
        // connectServer treats as a mismatch.
        writeInt(os, GET_VERSION);
        try {
            return readInt(is);
        } catch (IOException e) {
            return VERSION_CODE;
        }
    }
}
