/*
 * Sends each ScanResult to its registered ScanJob listeners in the order they were added, then to
 * an optional parent job. A listener given to the constructor is registered like any other.
 */
package com.pelvorix.android.cleaner.scandisk;

import app.core.ScanJob;

import java.util.LinkedList;
import java.util.List;

public class ScanResultNotifier {
    private List<ScanJob> listeners;
    private ScanJob parentListener;

    public ScanResultNotifier() {
        this(null, null);
    }

    public ScanResultNotifier(ScanJob l) {
        this(null, l);
    }

    public ScanResultNotifier(ScanJob l, ScanJob parent) {
        listeners = new LinkedList<>();
        parentListener = parent;
        addListener(l);
    }

    /**
     * Null and already registered listeners are ignored, so each job receives a result once.
     */
    public synchronized void addListener(ScanJob l) {
        if (l == null) {
            return;
        }

        if (listeners.contains(l)) {
            return;
        }

        listeners.add(l);
    }

    public void notifyListeners(ScanResult status) {
        // Null results are dropped, and neither the listeners nor the parent are called.
        if (status == null) {
            return;
        }

        for (ScanJob l : listeners) {
            l.onScanResult(status);
        }

        if (parentListener != null) {
            parentListener.onScanResult(status);
        }
    }
}
