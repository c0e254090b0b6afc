package com.fenlerex.screen.recorder.media;

//截图到什么格式
enum DuScreenShotType {

    /**
     * 保存为Bitmap
     */
    BITMAP,

    /**
     * 保存为byte[]
     */
    BUFFER,

    /**
     * 保存为图片
     */
    FILE
}
