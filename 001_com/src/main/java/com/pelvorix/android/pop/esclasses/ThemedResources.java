package com.pelvorix.android.pop.esclasses;

import android.content.res.Resources;

/**
 * Resources that wrap the application's own; a locale change is applied to the wrapped base.
 */
public class ThemedResources extends Resources {
    private final Resources baseResources;

    public ThemedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        baseResources = base;
    }

    public Resources getBaseResources() {
        return baseResources;
    }
}
