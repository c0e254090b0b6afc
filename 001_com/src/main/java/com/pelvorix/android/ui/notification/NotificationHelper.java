package com.pelvorix.android.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

/** The ongoing notification of playback that runs on out of sight (music in the background, a cast session). */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 0x6d75;
    private static final String CHANNEL_ID = "playback";
    private static NotificationHelper instance;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationManager manager() {
        return (NotificationManager) FexApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        Context context = FexApplication.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.music_playing), NotificationManager.IMPORTANCE_LOW));
        }
        manager().notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_fileicon_music)
                .setContentTitle(context.getString(R.string.music_playing))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
    }

    public void hide() {
        manager().cancel(NOTIFICATION_ID);
    }

    /** Takes the notification away before a new item is cast. */
    public void dismiss() {
        hide();
    }
}
