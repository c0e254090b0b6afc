package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.ContentUriFile;

import app.core.DeviceInfo;
import app.core.NearbyDevices;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Local Wi-Fi sharing: lists the files handed in by a SEND or SEND_MULTIPLE intent (its
 * android.intent.extra.STREAM) while nearby devices are looked for.
 */
public class LocalFileSharingActivity extends ESActivity {
    private static WeakReference<LocalFileSharingActivity> shown = new WeakReference<>(null);
    private int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_sharing);
        List<Uri> uris = new ArrayList<>();
        Intent intent = getIntent();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        List<String> names = new ArrayList<>();
        for (Uri uri : uris) {
            ContentUriFile file = "content".equals(uri.getScheme())
                    ? ContentUriFile.fromUri(getContentResolver(), uri) : null;
            names.add(file != null ? file.getName() : PathUtils2.getFileName(uri.getPath()));
        }
        fileCount = names.size();
        shown = new WeakReference<>(this);
        refreshDeviceList();
        ((ListView) findViewById(R.id.sharing_files)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /** Opens the screen with the files at these paths to share (this screen plays nothing). */
    public static void start(Context context, ArrayList<String> paths, boolean play) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE, null, context, LocalFileSharingActivity.class);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(intent);
    }

    /** Shows the nearby phones that said hello to this phone's transfer server. */
    public static void refreshDeviceList() {
        LocalFileSharingActivity activity = shown.get();
        if (activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder(activity.getString(R.string.sharing_finding_devices, activity.fileCount));
        for (DeviceInfo device : NearbyDevices.getDevices()) {
            text.append('\n').append(device.name).append(" (").append(device.ip).append(')');
        }
        ((TextView) activity.findViewById(R.id.sharing_status)).setText(text);
    }
}
