package com.pelvorix.android.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered listener that shared data (the favorites) changed.
 */
public class EventBus {

    public interface Listener {
        void onChanged();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        listeners.add(listener);
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged() {
        for (Listener l : listeners) {
            l.onChanged();
        }
    }
}
