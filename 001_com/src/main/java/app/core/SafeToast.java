/*
 * Toast whose internal handler is swapped by reflection: it reads Toast's private mTN field, takes
 * that object's mHandler and replaces it with a SafeHandler wrapping the original.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class SafeToast extends BaseToastCompat {

    public SafeToast(Application contextApp) {
        super(contextApp);

        // If either field is missing or inaccessible, the exception is swallowed and the toast
        // keeps its stock handler.
        try {
            final Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(this);

            Field handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeHandler(handler));
        } catch (IllegalAccessException | NoSuchFieldException e) {
        }

    }
}
