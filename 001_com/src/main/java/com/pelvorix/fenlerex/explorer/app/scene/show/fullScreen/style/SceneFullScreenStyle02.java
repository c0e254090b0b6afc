/*
 * Fills a full-screen scene layout from an InfoShowSceneFullScreenStyle02: a background, a large
 * image, a title, an action button, a close icon and up to three message lines, each with an
 * optional icon. Resource ids and colors from the info are applied only when positive, so a 0
 * keeps whatever the layout defines. Clicks on the button and on the close icon reach the listener
 * given to bindView as a SceneActionEvent with action 1 or 2. isEnabled decides whether the style
 * is usable: it requires the Style02 info subclass and a non-empty title, msg and btn.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.fullScreen.style;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.fenlerex.explorer.utils.DeviceUtils;

import es.SceneActionEvent;

import java.io.Serializable;

public class SceneFullScreenStyle02 extends SceneFullScreenStyleBase {

    private TextView titleView;
    private TextView msgView;
    private ImageView iconView;
    private ImageView closeIcon;
    private Button actionButton;
    private RelativeLayout rootLayout;
    private TextView msg02View;
    private TextView msg03View;

    public SceneFullScreenStyle02(Context context, InfoShowSceneFullScreen infoShowScene) {
        super(context, infoShowScene);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_layout_02_full_sreen_scene;
    }

    @Override
    public void bindView(View rootView, final SceneStyleHost.SceneActionListener sceneActionListener) {
        // This cast throws for any other info type; isEnabled is the check that rejects such
        // infos.
        InfoShowSceneFullScreenStyle02 finalInfo = (InfoShowSceneFullScreenStyle02) this.info;
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.full_screen_style_02_root);
        int rootBg = finalInfo.rootBg;
        if (rootBg > 0) {
            rootLayout.setBackgroundResource(rootBg);
        }
        iconView = (ImageView) rootView.findViewById(R.id.full_screen_style_02_icon);
        int iconLRPaddingW = context.getResources().getDimensionPixelSize(R.dimen.full_screen_style_02_left_right_padding);
        // The image height comes from the screen width minus the padding on both sides, times 0.95
        // and rounded. For example, a 1080 px screen with 40 px padding gives maxW 1000 and a
        // height of 950. Only the height is changed, and the params object is edited in place.
        int maxW = DeviceUtils.getScreenWidth(context) - iconLRPaddingW * 2;
        float normalW = 0.95f;
        int defaultImageWidth = Math.round(maxW * normalW);
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.height = defaultImageWidth;
        // A non-empty icon string wins and is loaded through Glide, with the
        // scene_dialog_style_default_head drawable also passed in. Failing that, a positive iconId
        // resource is used; otherwise the image from the layout stays.
        if (TextUtils.isEmpty(finalInfo.icon)) {
            if (finalInfo.iconId > 0) {
                iconView.setImageResource(finalInfo.iconId);
            }
        } else {
            Glide.with(iconView).u(finalInfo.icon).Z(R.drawable.scene_dialog_style_default_head).z0(iconView);
        }
        titleView = (TextView) rootView.findViewById(R.id.full_screen_style_02_title);
        int titleColor = finalInfo.titleColor;
        if (titleColor > 0) {
            // titleColor is a color resource id resolved through getColor, not a raw ARGB value.
            titleView.setTextColor(context.getResources().getColor(titleColor));
        }
        titleView.setText(finalInfo.title);
        actionButton = (Button) rootView.findViewById(R.id.full_screen_style_02_action);
        int btnColor = finalInfo.btnColor;
        if (btnColor > 0) {
            actionButton.setTextColor(context.getResources().getColor(btnColor));
        }
        int btnIcon = finalInfo.btnIcon;
        if (btnIcon > 0) {
            actionButton.setBackgroundResource(btnIcon);
        }
        actionButton.setText(finalInfo.btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneActionEvent sceneActionEvent = new SceneActionEvent();
                // 1: action button clicked
                sceneActionEvent.action = 1;
                sceneActionListener.onAction(sceneActionEvent);
            }
        });
        // Removing the state list animator drops the default Material press animation on the
        // button; the method exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setStateListAnimator(null);
        }
        closeIcon = (ImageView) rootView.findViewById(R.id.full_screen_style_02_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneActionEvent sceneActionEvent = new SceneActionEvent();
                // 2: close icon clicked
                sceneActionEvent.action = 2;
                sceneActionListener.onAction(sceneActionEvent);
            }
        });
        msgView = (TextView) rootView.findViewById(R.id.full_screen_style_02_msg);
        ImageView msgIconIV = (ImageView) rootView.findViewById(R.id.full_screen_style_02_msg_icon_01);
        msgView.setText(finalInfo.msg);
        int msgColor = finalInfo.msgColor;
        if (msgColor > 0) {
            msgView.setTextColor(context.getResources().getColor(msgColor));
        }
        // The first message icon is removed with GONE when its flag is off. When the flag is on,
        // the shared msgIcon is shown only if it is positive.
        if (finalInfo.isShowMsgIcon01) {
            int msgIcon = finalInfo.msgIcon;
            if (msgIcon > 0) {
                msgIconIV.setImageResource(msgIcon);
            }
        } else {
            msgIconIV.setVisibility(View.GONE);
        }
        msg02View = (TextView) rootView.findViewById(R.id.full_screen_style_02_msg_02);
        ImageView msgIcon02IV = (ImageView) rootView.findViewById(R.id.full_screen_style_02_msg_icon_02);
        // An empty second line hides both the text and its icon. When the line has text, its color
        // falls back from msgColor02 to msgColor, and a positive msgSize02 is applied in pixels.
        // If the icon flag is off, the icon becomes INVISIBLE, so its space stays and the text
        // stays aligned, unlike the GONE used for lines one and three.
        if (TextUtils.isEmpty(finalInfo.msg02)) {
            msg02View.setVisibility(View.GONE);
            msgIcon02IV.setVisibility(View.GONE);
        } else {

            msg02View.setText(finalInfo.msg02);
            int msgColor02 = finalInfo.msgColor02;
            if (msgColor02 > 0) {
                msg02View.setTextColor(context.getResources().getColor(msgColor02));
            } else if (msgColor > 0) {
                msg02View.setTextColor(context.getResources().getColor(msgColor));
            }
            float msgSize02 = finalInfo.msgSize02;
            if (msgSize02 > 0) {
                msg02View.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize02);
            }
            if (finalInfo.isShowMsgIcon02) {
                if (finalInfo.msgIcon > 0) {
                    msgIcon02IV.setImageResource(finalInfo.msgIcon);
                }
            } else {
                msgIcon02IV.setVisibility(View.INVISIBLE);
            }
        }

        msg03View = (TextView) rootView.findViewById(R.id.full_screen_style_02_msg_03);
        ImageView msgIcon03IV = (ImageView) rootView.findViewById(R.id.full_screen_style_02_msg_icon_03);
        if (TextUtils.isEmpty(finalInfo.msg03)) {
            msg03View.setVisibility(View.GONE);
            msgIcon03IV.setVisibility(View.GONE);
        } else {
            msg03View.setText(finalInfo.msg03);
            // Line three has no color or icon fields of its own; it reuses msgColor and the shared
            // msgIcon.
            int msgColor03 = finalInfo.msgColor;
            if (msgColor03 > 0) {
                msg03View.setTextColor(context.getResources().getColor(msgColor03));
            }
            if (finalInfo.isShowMsgIcon03) {
                int msgIcon03 = finalInfo.msgIcon;
                if (msgIcon03 > 0) {
                    msgIcon03IV.setImageResource(msgIcon03);
                }
            } else {
                msgIcon03IV.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(info instanceof InfoShowSceneFullScreenStyle02)) {
            return false;
        }

        InfoShowSceneFullScreenStyle02 finalInfo = (InfoShowSceneFullScreenStyle02) this.info;
        // The button text is required as well, because the action button has no other label.
        return !(TextUtils.isEmpty(finalInfo.title) || TextUtils.isEmpty(finalInfo.msg) || TextUtils.isEmpty(finalInfo.btn));

    }

    /**
     * Serializable because it travels as an intent extra. Every int is a resource id, while
     * msgSize02 is in pixels. The three icon flags start as true, so each line's icon shows unless
     * the flag is turned off.
     */
    public static class InfoShowSceneFullScreenStyle02 extends InfoShowSceneFullScreen implements Serializable {

        public int rootBg;
        public int titleColor;
        public int msgColor;
        public int btnColor;
        public String msg02;
        public float msgSize02;
        public int msgColor02;
        public int msgIcon;
        public int btnIcon;
        public String msg03;
        public boolean isShowMsgIcon01 = true;
        public boolean isShowMsgIcon02 = true;
        public boolean isShowMsgIcon03 = true;
    }

}
