/*
 * Turns a three-axis sensor reading into a screen angle from 0 to 359 degrees, or -1 when the
 * device lies nearly flat, and passes it to the callback on every change.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class OrientationListener implements SensorEventListener {

    OrientationCallback callback;

    public OrientationListener(OrientationCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];

        int newOrientation = -1;
        // Readings dominated by the z axis (device lying flat) report -1
        if (4 * (x * x + y * y) >= z * z) {
            // atan2 gives radians and 57.29578 scales them to degrees. For example, x=0 and y=-9.8
            // give 90, so the angle is 0; x=-9.8 and y=0 give 180, so 90-180=-90, which wraps to
            // 270.
            int rotationDegreeBy90 = Math.round((float) Math.atan2(-y, x) * 57.29578F);
            newOrientation = 90 - rotationDegreeBy90;
            while (newOrientation >= 360) {
                newOrientation -= 360;
            }
            while (newOrientation < 0) {
                newOrientation += 360;
            }
        }
        callback.onAngleChanged(newOrientation);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public interface OrientationCallback {
        void onAngleChanged(int newAngle);
    }
}
