/*
 * Lets a view holder react when its drag starts and ends.
 */
package com.fenlerex.screen.recorder.videos.merge.tools;

public interface DragStateListener {

    void onDragStart();

    void onDragEnd();

}
