/*
 * Exposes an integer position, which both media items and media groups implement.
 */
package com.fenlerex.screen.recorder.picture.picker.entity;

public interface Indexed {
    int getIndex();
}
