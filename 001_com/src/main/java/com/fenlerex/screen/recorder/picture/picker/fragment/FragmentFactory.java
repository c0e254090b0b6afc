/*
 * Chooses the picker fragment to build from the "DATA_TYPE" bundle value, and gives its tag. Type
 * 0 means video; every other value means image, including the default 2 used when the key is
 * absent.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.os.Bundle;

public class FragmentFactory {

    /**
     * 创建 Fragment
     * 传入 bundle，由此工厂来决定 Fragment 的创建
     */
    public static PickerFragment create(Bundle bundle) {
        int type = bundle.getInt("DATA_TYPE", 2);

        PickerFragment<?> fragment;
        if (type == 0) {
            fragment = VideoPickerFragment.newInstance(bundle);
        } else {
            fragment = ImagePickerFragment.newInstance(bundle);
        }

        return fragment;
    }

    /**
     * 获取 Fragment 的 TAG
     */
    public static String getTag(int type) {
        return type == 0 ? "video_fragment" : "image_fragment";
    }
}
