package com.pelvorix.android.ui.homepage;

/**
 * 监听item移动操作
 */
public interface PositionListener {

    /**
     * 从fromPos到toPos的移动
     *
     * @param fromPos 移动前的index
     * @param toPos   移动后的index
     */
    void onPositionChanged(int fromPos, int toPos);
}
