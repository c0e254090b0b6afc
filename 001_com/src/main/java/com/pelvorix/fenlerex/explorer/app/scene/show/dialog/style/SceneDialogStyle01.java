/*
 * Dialog style with one switch: bindView fills the layout from an InfoShowSceneDialogStyle01 and
 * wires the button to send the switch state to the host, while isEnabled decides beforehand
 * whether the data is complete enough to show. The nested data class adds a top background
 * resource and the switch label to the dialog scene. isEnabled has to accept the data before
 * bindView runs, because bindView casts it without checking its type.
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

import es.SimpleSceneActionResult;
import es.SceneActionEvent;

import java.io.Serializable;

public class SceneDialogStyle01 extends SceneDialogBase {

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
    public void bindView(View view, final SceneDialogStyle.SceneHost host) {
        // The cast throws if the data is another InfoShowSceneDialog type; isEnabled rejects that
        // case first.
        InfoShowSceneDialogStyle01 dialog = (InfoShowSceneDialogStyle01) this.dialog;

        topLayout = view.findViewById(R.id.top);
        // A topBg of 0 or below keeps the layout's own background.
        if (dialog.topBg > 0) {
            topLayout.setBackgroundResource(dialog.topBg);
        }
        switchView = view.findViewById(2131299134);
        // The switch starts checked, so a click without any toggle reports true.
        switchView.setChecked(true);
        switchTextView = view.findViewById(2131299551);
        iconView = view.findViewById(2131297654);
        titleView = view.findViewById(androidx.work.R.id.title);
        msgView = view.findViewById(2131296955);
        View btn = view.findViewById(2131296718);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleSceneActionResult result = new SimpleSceneActionResult();
                // The switch state is captured at click time, so the host sees the final choice,
                // with actionType 1.
                result.switchState = switchView.isChecked();
                result.actionType = 1;
                host.dispatch(result);
            }
        });

        // A local icon resource is set first; a non-empty remote icon URL then loads over it
        // through Glide, showing a placeholder until the image arrives.
        if (dialog.iconId > 0) {
            iconView.setImageResource(dialog.iconId);
        }
        if (!TextUtils.isEmpty(dialog.icon)) {
            Glide.with(iconView).load(dialog.icon).placeholder(2131232324).into(iconView);
        }

        titleView.setText(dialog.title);
        msgView.setText(dialog.msg);
        switchTextView.setText(dialog.switchTxt);
    }

    @Override
    public boolean isEnabled() {
        // Checks run in order: base checks, then the data type, then the three required texts, so
        // a null or empty title, msg or switchTxt returns false.
        if (!super.isEnabled()) {
            return false;
        }
        if (!(dialog instanceof InfoShowSceneDialogStyle01)) {
            Logger.d("========InfoShowSceneDialogStyle01 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle01 dialog01 = (InfoShowSceneDialogStyle01) dialog;
        if (TextUtils.isEmpty(dialog01.title) || TextUtils.isEmpty(dialog01.msg) || TextUtils.isEmpty(dialog01.switchTxt)) {
            Logger.d("========title、msg、switchTxt为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return 2131493647;
    }

    public static class InfoShowSceneDialogStyle01 extends InfoShowSceneDialog implements Serializable {
        /**
         * Drawable resource for the top area; only values above 0 are applied.
         */
        public int topBg;
        public String switchTxt;
    }
}
