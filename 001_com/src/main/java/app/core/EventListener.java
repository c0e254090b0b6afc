/*
 * Callback that receives a named event together with a non-null Bundle.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface EventListener {
    void onEvent(@NonNull String event, @NonNull Bundle bundle);
}
