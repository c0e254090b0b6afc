package app.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenberix.runtime.ResourceIds;

public class NotificationHelper {

    private static NotificationHelper instance;
    
    private NotificationManager notificationManager;
    private Context context;
    
    private NotificationHelper(Context context) {
        this.context = context;
        // The manager is only fetched eagerly on O and later; createChannel relies on it being set
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager();
        }
    }
    
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        return notificationManager;
    }
    
    /**
     * Double-checked lazy singleton; the first Application passed wins and later arguments are
     * ignored.
     */
    public static NotificationHelper getInstance(Application app) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(app);
                }
            }
        }
        return instance;
    }

    public NotificationCompat.Builder createBuilder(String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * All four channels use low importance, so they make no sound; names come from string
     * resources.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
    	createChannel("general_remind",
            context.getString(ResourceIds.notify_scene_channel),
            NotificationManager.IMPORTANCE_LOW);
    
	    createChannel("other_remind",
	        context.getString(ResourceIds.notify_projection_screen_channel),
	        NotificationManager.IMPORTANCE_LOW);
	
	    createChannel("application_update_remind",
	        context.getString(ResourceIds.notify_application_update_channel),
	        NotificationManager.IMPORTANCE_LOW);
	
	    createChannel("order_remind",
	        context.getString(ResourceIds.notify_order_channel),
	        NotificationManager.IMPORTANCE_LOW);
	}
    
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        
	    // Channel ids must match the strings passed from createChannels; an unknown id gets
	    // default settings.
	    switch (channelId) {
		    case "general_remind": {
			    configureGeneralChannel(channel);
			    break;
		    }
		    
		    case "order_remind":
		    case "application_update_remind":
		    case "other_remind": {
			    configureRemindChannel(channel);
			    break;
		    }
		    
		    default:
		    	break;
	    }
        
        // Requires notificationManager to be non-null, which the constructor guarantees only on O
        // and later.
        notificationManager.createNotificationChannel(channel);
    }
    
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel configureGeneralChannel(NotificationChannel channel) {
	    channel.enableLights(true);
	    channel.setLightColor(Color.GREEN);
	    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
	    channel.setShowBadge(true);
	    
	    return channel;
    }
    
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel configureRemindChannel(NotificationChannel channel) {
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        
        return channel;
    }
}
