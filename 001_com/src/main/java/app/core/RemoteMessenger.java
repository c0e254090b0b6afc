/*
 * Declares how to send a command with an optional Bundle to a package, and how to connect to one,
 * receiving results through Callback2.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RemoteMessenger {

    void send(@NonNull String packageName, @NonNull String command, @Nullable Bundle data);

    @Nullable
    Token connect(@NonNull String packageName, @NonNull Callback2 callback);

    interface Token {
        
    }

    interface Callback2 {

        void onResult(int flag, @Nullable Bundle data);
    }
}
