/*
 * Lets a caller veto a multi-select toggle by returning true for a clip.
 */
package com.fenlerex.screen.recorder.picture.newpicker;

import app.core.MediaClip;

import java.util.List;

public interface MultiSelectFilter {
    boolean filter(List<MediaClip> selectedItems, MediaClip clip, boolean isSelected);
}
