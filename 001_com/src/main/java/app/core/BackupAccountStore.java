package app.core;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.NamedFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts a backup can go to: the saved network servers (FTP, SFTP and WebDAV, then SMB), then
 * the signed-in cloud drives.
 */
public class BackupAccountStore {

    public static List<FileObject> getAccounts(Context context) {
        List<FileObject> accounts = new ArrayList<>();
        FileSystemManager fs = FileSystemManager.getInstance(context);
        for (String root : new String[]{"ftp://", "smb://"}) {
            try {
                accounts.addAll(fs.listFiles(root, true));
            } catch (FileSystemException ignored) {
            }
        }
        for (String server : AppSettings.getInstance().getServers()) {
            if (FileSystemManager.getNetDisk(server) != null) {
                accounts.add(new NamedFile(server, FileType.FOLDER));
            }
        }
        return accounts;
    }
}
