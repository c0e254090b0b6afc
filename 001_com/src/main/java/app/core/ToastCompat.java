package app.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * Makes the recorder's custom-view toasts; on Android 7.1, whose toasts can crash on a closed
 * window, through SafeToast.
 */
public final class ToastCompat {

    public static Toast create(Context context, View view, int duration) {
        Toast toast = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                ? new SafeToast((Application) context.getApplicationContext())
                : new BaseToastCompat(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
