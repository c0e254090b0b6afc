/*
 * Renders full-screen style 02 from an InfoShowSceneFullScreenStyle02: a banner sized from the
 * screen width, a title, an action button, a close icon and up to three message rows. isEnabled
 * accepts only that data type with non-empty title, msg and btn. bindView depends on that check,
 * because it casts the scene without testing it. Both buttons report through the
 * StyleActionListener, with action 1 for the main button and 2 for close. Optional colors,
 * backgrounds and icons are resource ids, applied only when above zero.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.utils.ScreenUtils;

import app.core.SceneEvent;

import java.io.Serializable;

public class SceneFullScreenStyle02 extends BaseFullScreenStyle {

    private RelativeLayout layoutRoot;
    private ImageView iconView;
    private TextView titleView;
    private Button actionButton;
    private ImageView closeView;
    private TextView msgView;
    private TextView msg02View;
    private TextView msg03View;

    public SceneFullScreenStyle02(Context context, InfoShowSceneFullScreen scene) {
        super(context, scene);
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        if (!(scene instanceof InfoShowSceneFullScreenStyle02)) {
            return false;
        }
        InfoShowSceneFullScreenStyle02 data = (InfoShowSceneFullScreenStyle02) scene;
        // E.g. data with a title and msg but an empty btn is rejected.
        return TextUtils.isEmpty(data.title) || TextUtils.isEmpty(data.msg) || TextUtils.isEmpty(data.btn) ? false : true;
    }

    @Override
    public void bindView(View contentView, final StyleActionListener listener) {
        final InfoShowSceneFullScreenStyle02 data = (InfoShowSceneFullScreenStyle02) scene;
        layoutRoot = (RelativeLayout) contentView.findViewById(R.id.layout_root);
        if (data.rootBg > 0) {
            layoutRoot.setBackgroundResource(data.rootBg);
        }
        iconView = (ImageView) contentView.findViewById(R.id.img_fs_banner);
        // Banner height is 95% of the screen width minus two spacings; with a 1080 px screen and
        // 16 px spacing, width is 1048 and height is round(995.6) = 996.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.library_normal_spacing);
        int width = ScreenUtils.getScreenWidth(context) - margin * 2;
        int height = Math.round(width * 0.95f);
        iconView.getLayoutParams().height = height;
        // A non-empty icon URL takes precedence over iconId; with neither, the layout's own image
        // stays.
        if (TextUtils.isEmpty(data.icon)) {
            if (data.iconId > 0) {
                iconView.setImageResource(data.iconId);
            }
        } else {
            Glide.with(iconView).load(data.icon).placeholder(2131232870).into(iconView);
        }

        titleView = (TextView) contentView.findViewById(R.id.txt_fs_title);
        if (data.titleColor > 0) {
            titleView.setTextColor(context.getResources().getColor(data.titleColor));
        }
        titleView.setText(data.title);

        actionButton = (Button) contentView.findViewById(R.id.btn_action);
        if (data.btnColor > 0) {
            actionButton.setTextColor(context.getResources().getColor(data.btnColor));
        }
        if (data.btnIcon > 0) {
            actionButton.setBackgroundResource(data.btnIcon);
        }
        actionButton.setText(data.btn);
        // Each click builds a fresh SceneEvent; the controller passes it to the scene and then
        // finishes the activity.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEvent event = new SceneEvent();
                event.action = 1;
                listener.onAction(event);
            }
        });
        // Clearing the state list animator on Lollipop and later removes the default elevation
        // change on press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setStateListAnimator(null);
        }
        closeView = (ImageView) contentView.findViewById(R.id.img_fs_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneEvent event = new SceneEvent();
                event.action = 2;
                listener.onAction(event);
            }
        });

        msgView = (TextView) contentView.findViewById(R.id.txt_fs_content);
        ImageView msgIcon01 = (ImageView) contentView.findViewById(R.id.img_item_flag);
        msgView.setText(data.msg);
        if (data.msgColor > 0) {
            msgView.setTextColor(context.getResources().getColor(data.msgColor));
        }
        // Row one always shows msg; its flag icon is hidden only when isShowMsgIcon01 is false.
        if (data.isShowMsgIcon01) {
            if (data.msgIcon > 0) {
                msgIcon01.setImageResource(data.msgIcon);
            }
        } else {
            msgIcon01.setVisibility(View.GONE);
        }

        msg02View = (TextView) contentView.findViewById(R.id.txt_content02);
        ImageView msgIcon02 = (ImageView) contentView.findViewById(R.id.img_item_flag02);
        // Rows two and three are removed entirely when their text is empty.
        if (TextUtils.isEmpty(data.msg02)) {
            msg02View.setVisibility(View.GONE);
            msgIcon02.setVisibility(View.GONE);
        } else {
            msg02View.setText(data.msg02);
            // Row two's color falls back to msgColor when msgColor02 is unset, and its size is in
            // pixels, not sp.
            if (data.msgColor02 > 0) {
                msg02View.setTextColor(context.getResources().getColor(data.msgColor02));
            } else if (data.msgColor > 0) {
                msg02View.setTextColor(context.getResources().getColor(data.msgColor));
            }
            if (data.msgSize02 > 0) {
                msg02View.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.msgSize02);
            }
            if (data.isShowMsgIcon02) {
                if (data.msgIcon > 0) {
                    msgIcon02.setImageResource(data.msgIcon);
                }
            } else {
                // Hidden as INVISIBLE, so row two keeps the icon's space, while row three uses
                // GONE.
                msgIcon02.setVisibility(View.INVISIBLE);
            }
        }

        msg03View = (TextView) contentView.findViewById(R.id.txt_content03);
        ImageView msgIcon03 = (ImageView) contentView.findViewById(R.id.img_item_flag03);
        if (TextUtils.isEmpty(data.msg03)) {
            msg03View.setVisibility(View.GONE);
            msgIcon03.setVisibility(View.GONE);
        } else {
            msg03View.setText(data.msg03);
            if (data.msgColor > 0) {
                msg03View.setTextColor(context.getResources().getColor(data.msgColor));
            }

            if (data.isShowMsgIcon03) {
                if (data.msgIcon > 0) {
                    msgIcon03.setImageResource(data.msgIcon);
                }
            } else {
                msgIcon03.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_scene_full_screen_style_02;
    }

    /**
     * Scene data for this style. Its int fields hold resource ids where zero keeps the layout
     * default, each row's flag icon is shown by default, and the single msgIcon serves all three
     * rows.
     */
    public static class InfoShowSceneFullScreenStyle02 extends InfoShowSceneFullScreen implements Serializable {
        public int rootBg;
        public int titleColor;
        public int btnColor;
        public int btnIcon;
        public String msg02;
        public boolean isShowMsgIcon01 = true;
        public boolean isShowMsgIcon02 = true;
        public String msg03;
        public int msgColor02;
        public float msgSize02;
        public int msgIcon;
        public boolean isShowMsgIcon03 = true;
        public int msgColor;
    }
}
