package app.core;

import android.content.Context;

import com.pelvorix.fs.FileObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored history of network transfers (preferences "net_transfer_history": a JSON array of
 * {path, time}), read by the recent-files log.
 */
public class NetTransferHistory {

    /** The transfers whose remote path starts with the given scheme, such as "net://". */
    public static List<FileObject> getFiles(Context context, String path) {
        List<FileObject> files = new ArrayList<>();
        String stored = context.getSharedPreferences("net_transfer_history", Context.MODE_PRIVATE)
                .getString("history", "[]");
        try {
            JSONArray records = new JSONArray(stored);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String filePath = record.getString("path");
                if (filePath.startsWith(path)) {
                    files.add(new NetTransferFile(filePath, record.optLong("time", -1)));
                }
            }
        } catch (JSONException e) {
            // a damaged history reads as empty
        }
        return files;
    }
}
