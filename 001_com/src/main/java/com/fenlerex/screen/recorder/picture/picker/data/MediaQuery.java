/*
 * Query pieces each loader supplies; BaseMediaLoader.applyQuery copies them onto the CursorLoader.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.net.Uri;

public interface MediaQuery {

    String[] getQueryProjection();

    String getQuerySelection();

    String[] getQuerySelectionArgs();

    String getQuerySortOrder();

    Uri getQueryUri();

}
