package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.log.PhotoAppsNotificationFactory;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.NotificationStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that pairs an info handler and a style handler into one cached controller
 * per request code.
 */
public class SceneFactory {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed factory.
     */
    private static volatile SceneFactory instance;

    private List<SceneInfoHandler> infoHandlers = new ArrayList<>();

    private List<NotificationStyleFactory> styleHandlers = new ArrayList<>();

    private final Map<Integer, NotificationPresenter> sceneCache = new HashMap<>();

    /**
     * Handlers are registered once here; list order decides which handler wins when several
     * support the same type.
     */
    private SceneFactory() {
        registerInfoHandlers();
        registerStyleHandlers();
    }

    public static SceneFactory getInstance() {
        if (instance == null) {
            synchronized (SceneFactory.class) {
                if (instance == null) {
                    instance = new SceneFactory();
                }
            }
        }
        return instance;
    }

    private void registerInfoHandlers() {
        infoHandlers.add(new UnlockSceneFactory());
        infoHandlers.add(new NotificationSceneFactory());
        infoHandlers.add(new DefaultSceneFactory());
        infoHandlers.add(new PhotoAppsNotificationFactory());
    }

    private void registerStyleHandlers() {
        styleHandlers.add(new NotificationStyleProvider());
    }

    /**
     * synchronized because the controller cache is a plain HashMap shared by all callers.
     */
    public synchronized NotificationPresenter createScene(Context context, InfoShowSceneNotification notification) {
        // A null context or notification yields null rather than an exception.
        if (context == null || notification == null) {
            return null;
        }

        SceneInfoHolder infoHolder = null;
        // First supporting handler wins; later ones are never asked.
        for (SceneInfoHandler handler : infoHandlers) {
            if (handler.supports(notification.sceneActionType)) {
                infoHolder = handler.createInfo(context, notification);
                break;
            }
        }
        // No info handler for the scene action type means no controller and nothing cached.
        if (infoHolder == null) {
            return null;
        }

        NotificationStyle notificationStyle = null;
        for (NotificationStyleFactory handler : styleHandlers) {
            if (handler.supportsType(notification.notificationStyle)) {
                notificationStyle = handler.createStyle(context, notification);
                break;
            }
        }
        // A missing style also aborts before the cache is touched.
        if (notificationStyle == null) {
            return null;
        }

        int requestCode = infoHolder.getRequestCode();

        // One controller per request code; an existing one is updated in place
        NotificationPresenter scene = sceneCache.get(requestCode);
        if (scene == null) {
            // The cache keeps the first context it was given for this request code until update
            // replaces it.
            scene = new NotificationPresenter(context, infoHolder, notificationStyle);
            sceneCache.put(requestCode, scene);
        } else {
            scene.attach(context, infoHolder, notificationStyle);
        }

        return scene;
    }
}
