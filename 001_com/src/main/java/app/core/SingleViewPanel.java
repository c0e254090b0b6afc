/*
 * Toolbar panel whose addFullView adds a view to layout with MATCH_PARENT width and height (-1,
 * -1).
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SingleViewPanel extends SwipeableToolbar {

    public SingleViewPanel(Context context, boolean fullScreen) {
        super(context, fullScreen);
    }

    public void addFullView(View view) {
        layout.addView(view, new ViewGroup.LayoutParams(-1, -1));
    }


}
