/*
 * Dialog style with a top area, one switch with a caption, an icon, a title, a message and a
 * clickable view. It binds these views from the layout it names and reports a click as a
 * ViewSettings event that carries the switch state. isEnabled accepts only an
 * InfoShowSceneDialogStyle01 with title, msg and switchTxt set, and bindView casts to that type,
 * so isEnabled must pass before bindView runs.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.R;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.util.Logger;

import app.core.ViewSettings;

import java.io.Serializable;

public class SceneDialogStyle01 extends BaseDialogStyle {

    private RelativeLayout topLayout;
    private SwitchCompat switchView;
    private TextView switchTextView;
    private ImageView iconView;
    private TextView titleView;
    private TextView msgView;

    public SceneDialogStyle01(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void bindView(View view, ActionListener listener) {
        // The cast throws for any other data type, which isEnabled screens out.
        InfoShowSceneDialogStyle01 dataBean = (InfoShowSceneDialogStyle01) dialog;
        //top
        topLayout = view.findViewById(R.id.top);
        // A zero or negative topBg keeps the layout's own background.
        if (dataBean.topBg > 0) {
            topLayout.setBackgroundResource(dataBean.topBg);
        }

        switchView = view.findViewById(2131299139);
        // The switch starts checked on each bind, so an untouched switch reports true.
        switchView.setChecked(true);
        switchTextView = view.findViewById(2131299561);
        //center
        iconView = view.findViewById(2131297655);
        titleView = view.findViewById(androidx.work.R.id.title);
        msgView = view.findViewById(2131296956);

        //bottom
        view.findViewById(2131296718).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSettings event = new ViewSettings();
                // The switch state is read at click time and carried in the event with action 1.
                event.switchChecked = switchView.isChecked();
                event.action = 1;
                listener.onAction(event);
            }
        });

        //update UI
        if (dataBean.iconId > 0) {
            // A local resource icon is set first. A non-empty icon URL then loads over it with
            // Glide, which shows the placeholder until the image arrives.
            iconView.setImageResource(dataBean.iconId);
        }
        if (!TextUtils.isEmpty(dataBean.icon)) {
            ((com.bumptech.glide.RequestBuilder) Glide.with(iconView)
                    .load(dataBean.icon)
                    .placeholder(2131232328))
                    .into(iconView);
        }
        titleView.setText(dataBean.title);
        msgView.setText(dataBean.msg);
        switchTextView.setText(dataBean.switchTxt);
    }


    @Override
    public int getLayoutId() {
        return 2131493647;
    }

    @Override
    public boolean isEnabled() {
        // Runs the base check, then the type check, then the text check; the first failure is
        // logged and returns false.
        if (!super.isEnabled()) {
            return false;
        }
        if (!(dialog instanceof InfoShowSceneDialogStyle01)) {
            Logger.debug("========InfoShowSceneDialogStyle01 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle01 dataBean = (InfoShowSceneDialogStyle01) dialog;
        if (TextUtils.isEmpty(dataBean.title)
                || TextUtils.isEmpty(dataBean.msg)
                || TextUtils.isEmpty(dataBean.switchTxt)) {
            Logger.debug("========title、msg、switchTxt为空");
            return false;
        }
        return true;
    }

    /**
     * Scene data for this style. topBg is a background resource used only when it is positive, and
     * switchTxt is the switch caption that isEnabled requires.
     */
    public static class InfoShowSceneDialogStyle01 extends InfoShowSceneDialog implements Serializable {
        public int topBg;
        public String switchTxt;
    }
}
