package com.fenlerex.screen.recorder.videos.merge.tools;

/**
 * 拖拽监听
 */
public interface ItemDragListener {

    /**
     * 是否允许拖拽
     */
    boolean canDragItem(int position);

    /**
     * 拖拽开始
     */
    void onItemDragStart(int position);

    /**
     * 拖拽过程中交换位置的回调
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * 拖拽结束
     */
    void onItemDragEnd(int position);

}
