package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast made on the application context, so it outlives the screen that showed it.
 */
public class BaseToastCompat extends Toast {
    public BaseToastCompat(Context context) {
        super(context.getApplicationContext());
    }
}
