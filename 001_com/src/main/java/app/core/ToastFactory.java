/*
 * Creates, configures and shows toast messages against an application context.
 */
package app.core;

import android.app.Application;
import android.widget.Toast;

public interface ToastFactory {
    Toast createToast(Application context);
    void applyToast(Toast toast);
    void showText(CharSequence text);
}
