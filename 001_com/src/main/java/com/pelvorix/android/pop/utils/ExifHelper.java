package com.pelvorix.android.pop.utils;

import androidx.exifinterface.media.ExifInterface;

/**
 * Reads a picture's orientation from its EXIF data.
 */
public class ExifHelper {

    /** The clockwise rotation in degrees the picture is to be shown at; 0 when unknown. */
    public static int getRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }
}
