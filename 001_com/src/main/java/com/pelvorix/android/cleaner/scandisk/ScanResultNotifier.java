package com.pelvorix.android.cleaner.scandisk;

import app.core.ScanListener2;

import java.util.LinkedList;
import java.util.List;

public class ScanResultNotifier {
    private List<ScanListener2> listeners;
    private ScanListener2 parentListener;

    public ScanResultNotifier() {
        this(null, null);
    }

    public ScanResultNotifier(ScanListener2 l) {
        this(null, l);
    }

    public ScanResultNotifier(ScanListener2 l, ScanListener2 parent) {
        listeners = new LinkedList<>();
        parentListener = parent;
        addListener(l);
    }

    public synchronized void addListener(ScanListener2 l) {
        if (l == null) {
            return;
        }

        if (listeners.contains(l)) {
            return;
        }

        listeners.add(l);
    }

    public void notifyListeners(ScanResult status) {
        if (status == null) {
            return;
        }

        for (ScanListener2 l : listeners) {
            l.onScanResult(status);
        }

        if (parentListener != null) {
            parentListener.onScanResult(status);
        }
    }
}
