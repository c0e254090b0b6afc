package com.pelvorix.fs.impl.adb;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.io.IOException;

import app.core.AdbFileObject;
import dadb.AdbKeyPair;
import dadb.Dadb;

/**
 * Reaches Android devices over ADB (adb://host:port/) through dadb, signing in with the app's own
 * ADB key (made on first use in its files folder).
 */
public class AdbConnector {
    /** The ADB port of a device whose path names none (adb tcpip's 5555, or a test device's). */
    public static int port = 5555;

    /** The line that names the device an operation runs on, or null when it runs on none. */
    public static String describe(Context context, String deviceId) {
        return TextUtils.isEmpty(deviceId) ? null : "adb://" + deviceId + "/";
    }

    /** ADB devices are reached over TCP (adb tcpip), which every device this runs on can open. */
    public static boolean isSupported() {
        return true;
    }

    /** The ADB client is part of the app (dadb), so adding a device is always offered. */
    public static boolean isAvailable() {
        return true;
    }

    /** Whether the device of an adb:// path takes a connection and runs a command. */
    public static boolean checkConnection(String path) {
        return canConnect(PathUtils2.getHost(path), PathUtils2.getPort(path) > 0 ? PathUtils2.getPort(path) : port);
    }

    public static boolean canConnect(String host, int port) {
        try (Dadb dadb = Dadb.create(host, port, keyPair())) {
            return dadb.shell("echo").getExitCode() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** A connection to the device of an adb:// path. */
    public static Dadb connect(String path) {
        return Dadb.create(PathUtils2.getHost(path), PathUtils2.getPort(path) > 0 ? PathUtils2.getPort(path) : port, keyPair());
    }

    private static synchronized AdbKeyPair keyPair() {
        File dir = FexApplication.getInstance().getFilesDir();
        File key = new File(dir, "adbkey");
        File pub = new File(dir, "adbkey.pub");
        if (!key.exists() || !pub.exists()) {
            AdbKeyPair.Companion.generate(key, pub);
        }
        return AdbKeyPair.Companion.read(key, pub);
    }

    /** One entry of a device's folder, as its listing gives it. */
    public static class AdbEntry {
        public String path;
        public String name;
        public String remotePath;
        public long modifiedTime;
        public long size;
        public int permissions;
        public String symlinkTarget;

        public boolean isDirectory() {
            return (permissions & 0170000) == 0040000;
        }
    }

    public static String getEntryPath(AdbEntry entry) {
        return entry.path;
    }

    public static String getFilePath(AdbFileObject file) {
        return file.getPath();
    }
}
