package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners added here that a FileCollectTask has gathered and sorted its files.
 */
public class CollectNotifier {
    private static final CollectNotifier instance = new CollectNotifier();
    private final List<Runnable> listeners = new ArrayList<>();

    public static CollectNotifier getInstance() {
        return instance;
    }

    public synchronized void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public synchronized void notifyCollected() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
