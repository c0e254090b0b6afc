/*
 * Callbacks telling a feed object it has become active or inactive.
 */
package com.pelvorix.android.ui.homepage;

/**
 * Feed 对象的生命周期接口
 */
public interface HomeLifecycle {

    void onActivated();

    void onDeactivated();

}
