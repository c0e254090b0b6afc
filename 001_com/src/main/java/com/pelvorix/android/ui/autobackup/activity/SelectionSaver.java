/*
 * Implemented by grid wrappers that copy their selection into a FileSelection.
 */
package com.pelvorix.android.ui.autobackup.activity;

import androidx.annotation.NonNull;

public interface SelectionSaver {

    void saveSelection(@NonNull FileSelection fileSelection);
}
