/*
 * Dialog style with an icon, a close view, a title, a message and a button, all filled from plain
 * InfoShowSceneDialog fields. The close view reports a SceneEvent with action 2 and the button one
 * with action 1. isEnabled requires title, msg and btn to be non-empty, and needs no subtype
 * because bindView does not cast.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.util.Logger;

import app.core.SceneEvent;

public class SceneDialogStyle03 extends BaseDialogStyle {

    //top
    private ImageView iconView;
    private ImageView closeView;
    //center
    private TextView titleView;
    private TextView msgView;
    //bottom
    private Button button;

    public SceneDialogStyle03(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void bindView(View view, ActionListener listener) {
        //top
        iconView = view.findViewById(2131296540);
        closeView = view.findViewById(2131296539);
        //center
        titleView = view.findViewById(2131296545);
        msgView = view.findViewById(2131296544);
        //bottom
        button = view.findViewById(2131296538);

        //update UI
        titleView.setText(dialog.title);
        msgView.setText(dialog.msg);
        button.setText(dialog.btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEvent event = new SceneEvent();
                event.action = 2;
                listener.onAction(event);
            }
        });
        // A positive iconId sets a resource image. A non-empty icon URL then loads over it through
        // Glide, showing a placeholder.
        if (dialog.iconId > 0) {
            iconView.setImageResource(dialog.iconId);
        }
        if (!TextUtils.isEmpty(dialog.icon)) {
            ((com.bumptech.glide.RequestBuilder) Glide.with(iconView)
                    .load(dialog.icon)
                    .placeholder(2131232265))
                    .into(iconView);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEvent event = new SceneEvent();
                // The button sends action 1, the same action number the other styles send on
                // click.
                event.action = 1;
                listener.onAction(event);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2131493649;
    }

    @Override
    public boolean isEnabled() {
        // The base check runs first. Then empty text in any of title, msg or btn is logged and
        // disables the dialog.
        if (!super.isEnabled()) {
            return false;
        }

        if (TextUtils.isEmpty(dialog.title)
                || TextUtils.isEmpty(dialog.msg)
                || TextUtils.isEmpty(dialog.btn)) {
            Logger.debug("========title、msg、btn为空");
            return false;
        }
        return true;
    }
}
