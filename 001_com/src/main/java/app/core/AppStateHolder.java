/*
 * Supplies one shared instance through getInstance. The JVM creates it lazily the first time the
 * nested Holder class is initialized, and that initialization also ensures it is created only once
 * across threads.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateHolder {

    public static AppStateHolder getInstance() {

        return AppStateHolder.Holder.INSTANCE;
    }

    private AppStateHolder() {
        new ArrayList<>();
        new ArrayList<>();
        new CopyOnWriteArrayList<>();
    }

    public void onEvent(int appEntryBroadcast) {
    }

    private static final class Holder {

        public static AppStateHolder INSTANCE = new AppStateHolder();
    }
}
