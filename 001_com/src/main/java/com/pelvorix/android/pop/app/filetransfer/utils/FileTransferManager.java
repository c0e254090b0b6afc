/*
 * A process-wide singleton wraps the database helper and tells one registered listener when the
 * stored history changes. clearAllRecords and removeRecords notify the listener themselves.
 * recordTransfer does not, so callers use fireListener after saving when they want a refresh.
 * release drops the listener, the helper and the singleton, and the next getInstance builds fresh
 * ones.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.fs.FileObject;

import app.core.LocalFileState;
import app.core.FileTransferInfo;

import java.util.List;
import java.util.Map;

public class FileTransferManager {
    private FileTransferDbHelper dbHelper;

    private  static FileTransferManager instance;
    private FileTransferManager(){
        dbHelper=new FileTransferDbHelper();
    }
    /**
     * Double-checked creation: the lock is taken only while no instance exists, then checked again
     * so only one instance is built under it.
     */
    public static FileTransferManager getInstance(){
         if(instance==null){
             synchronized(FileTransferManager.class){
                 if(instance==null){
                     instance=new FileTransferManager();
                 }
             }
         }
         return instance;
    }

    /**
     * After this call, a reference obtained earlier must not be used, because its dbHelper is
     * null. Fetch a new one through getInstance.
     */
    public void release(){
        listener=null;
        dbHelper=null;
        instance=null;
    }

    public void clearAllRecords(){
        dbHelper.clearAll();
        if(listener!=null){
            listener.onTransferChanged();
        }
    }

    public void removeRecords(List<FileObject> files) {
        for(FileObject file:files){
            // Each file must be a LocalFileState. Its offset is passed as the transfer time used
            // to match rows in deleteRecord.
            dbHelper.deleteRecord(file.getPath(),((LocalFileState)file).offset);
        }
        if(listener!=null){
            listener.onTransferChanged();
        }
    }

    public Map<Integer,Integer> countRecentByType(Map<Integer,Long> typesTimes) {
        return  dbHelper.countRecentByType(typesTimes);
    }

    /** True once a transfer has been recorded and not cleared. */
    public boolean hasHistory() {
        // The full grouped history is loaded just to test whether it is empty.
        Map<String, List<FileTransferInfo>> records = getGroupedRecords();
        return records != null && !records.isEmpty();
    }

    public List<FileTransferInfo> getRecordsByType(int type) {
        return dbHelper.getRecordsByType(type);
    }

    public Map<String, List<FileTransferInfo>> getGroupedRecords() {
        return dbHelper.getGroupedRecords();
    }

    /**
     * Checks run in order, so the first match wins: 1 for an APK, 2 for an image, 3 for audio, 4
     * for video, and 5 for anything else, including unrecognized names.
     */
    public int getFileType(String fileName) {
        if (MimeUtils.isApk(MimeUtils.getFileType(fileName))) return 1;
        else if (MimeUtils.isImage(MimeUtils.getFileType(fileName))) return 2;
        else if (MimeUtils.isAudio(MimeUtils.getFileType(fileName))) return 3;
        else if (MimeUtils.isVideo(MimeUtils.getFileType(fileName))) return 4;
        else return 5;
    }

    public void recordTransfer(String path, int fileType, long transferTime, String transferUserName, int flag, String dateStr, String appDisplayName) {
        FileTransferInfo transfers = new FileTransferInfo();
        transfers.filePath = path;
        transfers.fileType = fileType;
        transfers.transferTime = transferTime;
        transfers.transferUserName = transferUserName;
        transfers.transferFlag = flag;
        transfers.timesFlag = dateStr;
        transfers.displayName=appDisplayName;
        // The save result is ignored and no listener is notified here.
        dbHelper.saveRecord(transfers);
    }

    public void fireListener() {
        if (listener != null)
            listener.onTransferChanged();

    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    private TransferListener listener;
    public interface TransferListener{
        void onTransferChanged();
    }


}
