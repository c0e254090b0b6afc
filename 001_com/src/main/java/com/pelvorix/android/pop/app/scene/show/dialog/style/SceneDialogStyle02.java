/*
 * Dialog style with two switches and their captions, a top area, an icon, a title and a message. A
 * click on the bound view sends a GuideEvent with action 1 and both switch states. isEnabled
 * accepts only an InfoShowSceneDialogStyle02 whose title, msg, switchTxt1 and switchTxt2 are all
 * non-empty. bindView casts to that type, so it depends on isEnabled passing first.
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

import app.core.GuideEvent;

import java.io.Serializable;

public class SceneDialogStyle02 extends BaseDialogStyle {

    private RelativeLayout topLayout;
    //top
    private SwitchCompat switchView1;
    private TextView switchText1View;
    private SwitchCompat switchView2;
    private TextView switchText2View;
    //center
    private ImageView iconView;
    private TextView titleView;
    private TextView msgView;

    public SceneDialogStyle02(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void bindView(View view, ActionListener listener) {
        // Throws ClassCastException for other data. StyledSceneDialog reaches bindView through
        // onCreate, and SceneDialogActivity calls onCreate only after canShow has checked
        // isEnabled.
        InfoShowSceneDialogStyle02 dataBean = (InfoShowSceneDialogStyle02) dialog;
        //top
        topLayout = view.findViewById(R.id.top);
        // Only a positive topBg replaces the layout's background.
        if (dataBean.topBg > 0) {
            topLayout.setBackgroundResource(dataBean.topBg);
        }

        switchView1 = view.findViewById(2131299140);
        // Both switches start checked on every bind.
        switchView1.setChecked(true);
        switchView2 = view.findViewById(2131299141);
        switchView2.setChecked(true);
        switchText1View = view.findViewById(2131299562);
        switchText2View = view.findViewById(2131299563);
        //center
        iconView = view.findViewById(2131297655);
        titleView = view.findViewById(androidx.work.R.id.title);
        msgView = view.findViewById(2131296956);

        //bottom
        view.findViewById(2131296718).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideEvent event = new GuideEvent();
                // Switch states are read when clicked, not when bound, so the event reflects the
                // user's last toggles.
                event.switch1Checked = switchView1.isChecked();
                event.switch2Checked = switchView2.isChecked();
                event.action = 1;
                listener.onAction(event);
            }
        });

        //update UI
        if (dataBean.iconId > 0) {
            // A non-empty icon URL then loads through Glide over any resource icon, showing the
            // placeholder meanwhile.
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
        switchText1View.setText(dataBean.switchTxt1);
        switchText2View.setText(dataBean.switchTxt2);
    }

    @Override
    public boolean isEnabled() {
        // Checks run in order: base, then type, then text. The first failure is logged and returns
        // false.
        if (!super.isEnabled()) {
            return false;
        }
        if (!(dialog instanceof InfoShowSceneDialogStyle02)) {
            Logger.debug("========InfoShowSceneDialogStyle02 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle02 dataBean = (InfoShowSceneDialogStyle02) dialog;
        if (TextUtils.isEmpty(dataBean.title)
                || TextUtils.isEmpty(dataBean.msg)
                || TextUtils.isEmpty(dataBean.switchTxt1)
                || TextUtils.isEmpty(dataBean.switchTxt2)) {
            Logger.debug("========title、msg、switchTxt1、switchTxt2为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return 2131493648;
    }

    /**
     * Scene data for this style. topBg is used only when it is positive, and both switch captions
     * must be non-empty for isEnabled to pass.
     */
    public static class InfoShowSceneDialogStyle02 extends InfoShowSceneDialog implements Serializable {
        public int topBg;
        public String switchTxt1;
        public String switchTxt2;

    }
}
