package com.fenlerex.screen.recorder.videos.edit.timepicker.wheel;

/**
 * Told when the user turns a wheel to another item (indexes into the wheel's adapter).
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
