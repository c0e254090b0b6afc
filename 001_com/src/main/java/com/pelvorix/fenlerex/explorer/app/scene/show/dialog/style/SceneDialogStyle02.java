/*
 * Two-switch form of the dialog style: bindView fills the layout from an
 * InfoShowSceneDialogStyle02, and its button sends both switch states to the host in a
 * SwitchSceneActionResult with actionType 1. isEnabled allows showing only after the base checks,
 * the data type check and four non-empty texts pass. The nested data class adds a top background
 * resource and one label per switch.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.R;

import com.bumptech.glide.Glide;
import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.fenlerex.util.Logger;

import es.SwitchSceneActionResult;

import java.io.Serializable;

public class SceneDialogStyle02 extends SceneDialogBase {

    private RelativeLayout topLayout;
    private SwitchCompat switchView1;
    private SwitchCompat switchView2;
    private TextView switchTextView1;
    private TextView switchTextView2;

    private ImageView iconView;
    private TextView titleView;
    private TextView msgView;

    public SceneDialogStyle02(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void bindView(View view, final SceneDialogStyle.SceneHost host) {
        // Unchecked cast; calling bindView on data that isEnabled has not accepted can throw
        // ClassCastException.
        InfoShowSceneDialogStyle02 dialog = (InfoShowSceneDialogStyle02) this.dialog;

        topLayout = view.findViewById(R.id.top);
        if (dialog.topBg > 0) {
            topLayout.setBackgroundResource(dialog.topBg);
        }
        switchView1 = view.findViewById(2131299135);
        // Both switches start checked, so an untouched dialog reports true for each.
        switchView1.setChecked(true);
        switchView2 = view.findViewById(2131299136);
        switchView2.setChecked(true);
        switchTextView1 = view.findViewById(2131299552);
        switchTextView2 = view.findViewById(2131299553);
        iconView = view.findViewById(2131297654);
        titleView = view.findViewById(androidx.work.R.id.title);
        msgView = view.findViewById(2131296955);
        View btn = view.findViewById(2131296718);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwitchSceneActionResult result = new SwitchSceneActionResult();
                // States are read when the button is clicked, so toggles made after binding are
                // included.
                result.switchState1 = switchView1.isChecked();
                result.switchState2 = switchView2.isChecked();
                result.actionType = 1;
                host.dispatch(result);
            }
        });

        // The resource icon is set first, then a non-empty remote URL replaces it through Glide
        // with a placeholder while loading; with neither, the layout's own image stays.
        if (dialog.iconId > 0) {
            iconView.setImageResource(dialog.iconId);
        }
        if (!TextUtils.isEmpty(dialog.icon)) {
            Glide.with(iconView).load(dialog.icon).placeholder(2131232324).into(iconView);
        }

        titleView.setText(dialog.title);
        msgView.setText(dialog.msg);
        switchTextView1.setText(dialog.switchTxt1);
        switchTextView2.setText(dialog.switchTxt2);
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        if (!(dialog instanceof InfoShowSceneDialogStyle02)) {
            Logger.d("========InfoShowSceneDialogStyle02 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle02 dialog02 = (InfoShowSceneDialogStyle02) dialog;
        // Any one of the four texts being null or empty rejects the dialog; for example, title,
        // msg and switchTxt1 set but switchTxt2 null returns false here.
        if (TextUtils.isEmpty(dialog02.title) || TextUtils.isEmpty(dialog02.msg) || TextUtils.isEmpty(dialog02.switchTxt1) || TextUtils.isEmpty(dialog02.switchTxt2)) {
            Logger.d("========title、msg、switchTxt1、switchTxt2为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return 2131493648;
    }

    public static class InfoShowSceneDialogStyle02 extends InfoShowSceneDialog implements Serializable {
        /**
         * Drawable resource for the top area, applied only when above 0.
         */
        public int topBg;
        /**
         * Labels for the first and second switch, both required by isEnabled.
         */
        public String switchTxt1;
        public String switchTxt2;
    }
}
