/*
 * Callback the music rows use to report play and add taps, with an online flag, group index, row
 * position and track.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;

public interface AudioClickListener {
    void onPlayClick(boolean online, int groupIndex, int itemPosition, AudioInfo audioInfo);

    void onAddClick(boolean online, int groupIndex, int itemPosition, AudioInfo audioInfo);
}
