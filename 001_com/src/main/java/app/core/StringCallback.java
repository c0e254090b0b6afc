/*
 * Receives one non-null String result through onResult.
 */
package app.core;

import androidx.annotation.NonNull;

public interface StringCallback {
    void onResult(@NonNull String result);
}
