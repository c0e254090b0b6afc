/*
 * Lets the caller decide, for each toast and message, whether it is shown.
 */
package app.core;

import android.widget.Toast;

public interface ToastInterceptor {
    boolean shouldShow(Toast toast, CharSequence message);
}
