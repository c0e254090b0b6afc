/*
 * Runs a draggable floating button in its own overlay window, plus a one-time hint bubble in a
 * second window beside it. The constructor calls initWindow to get the window manager and layout
 * params; attachWindow adds the view, registers an accelerometer listener and shows the hint, and
 * detachWindow undoes these steps. Touches move the window with the finger and report a click when
 * the finger barely moved. On release the button slides to the nearer screen edge and its position
 * is saved, and positionWindow reads that position back at the next layout or rotation. The
 * animation methods share the state field: each starts only while it is 105, and a completion
 * callback that arrives while the button is held waits in pendingCallback until release.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.zenberix.runtime.PermissionUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrientationCallback so the accelerometer listener created in registerSensor can
 * report angles to onAngleChanged.
 */
public class FloatViewLayout extends RelativeLayout implements OrientationListener.OrientationCallback {

    /**
     * 动画状态，105 表示空闲
     */
    private int state = 105;
    /**
     * 悬浮窗展示时间
     */
    private long showTime = 0;
    /*悬浮窗样式*/
    private int style = 1;
    /**
     * Set only after addView succeeds in attachWindow and cleared in detachWindow; snapStep ends
     * its loop when this is false, and onAngleChanged updates the button window only while it is
     * true.
     */
    private boolean attached = false;
    private WindowManager windowManager;
    /**
     * Layout params of the button window, shared by positionWindow, updateWindowPosition, snapStep
     * and onAngleChanged; because of the LEFT|TOP gravity, x and y are the window's top-left
     * corner in pixels.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Last touch position on screen; onTouchEvent subtracts the status bar height from rawY so it
     * matches window coordinates.
     */
    private float rawX;
    private float rawY;
    private float touchOffsetX; // 点击位置相对于View左上角的偏移x
    private float touchOffsetY; // 点击位置相对于View左上角的偏移y
    /**
     * One instance is kept so unregisterSensor removes the same listener that registerSensor
     * added.
     */
    private OrientationListener orientationListener;
    /**
     * Minimum gap in milliseconds between two orientation readings that onAngleChanged will act
     * on.
     */
    private long throttleMillis = 1000L;
    /**
     * Time of the last reading that passed the throttle, even when that reading did not change the
     * orientation.
     */
    private long lastOrientationChange = 0;
    /**
     * 当前是否为竖屏
     */
    private boolean portrait = true;
    /**
     * mainLayout, secondaryView and centerText are looked up lazily in
     * setFloatViewBackgroundStyle.
     */
    private RelativeLayout mainLayout;
    private View secondaryView;
    private TextView centerText;
    /**
     * 悬浮窗口提示
     */
    private View popView;
    /**
     * Params for the hint bubble window; null until showPopHint runs, and positionPopView returns
     * early while it is null.
     */
    private WindowManager.LayoutParams popParams;
    /**
     * 按钮展开
     */
    private RelativeLayout expandedLayout;
    /**
     * 执行翻转动画的布局
     */
    private RelativeLayout rotateLayout;
    /**
     * 按钮点击事件
     */
    private OnClickListener clickListener;
    /**
     * 按钮是否被按下
     */
    private boolean pressed = false;
    /**
     * True once any ACTION_MOVE arrives during the current touch; reset on ACTION_UP.
     */
    private boolean moved = false;
    /**
     * Touch position at ACTION_DOWN, compared with the position at ACTION_UP to decide whether the
     * touch was a click.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Timestamps of ACTION_DOWN and ACTION_UP in milliseconds; their difference feeds the 200 ms
     * tap test.
     */
    private long downTime = 0L;
    private long upTime = 0L;

    /**
     * 最近播放完成的动画类型
     */
    private int pendingAction;
    /**
     * Callback of an animation that finished while the button was held; onPressEnd runs it once on
     * release and clears it. An animation started with a null callback that ends while the button
     * is held overwrites it with null.
     */
    private AnimationEndCallback pendingCallback;

    /**
     * Calls initWindow so the window manager and params exist before attachWindow can be called.
     */
    public FloatViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindow(context);
    }

    /**
     * Sets params.x and y from the saved "x_y" string, or to a default spot near the right edge
     * when none is saved, then makes the window a square of the button size. The saved portrait
     * flag, written by snapStep, gives the orientation the position was recorded in. When it
     * differs from isPortrait, a saved x past half the current height snaps to the right edge (x =
     * width), and y is scaled by height/width. Example: "1000_500" saved in portrait, now
     * landscape at 2160x1080: 1000 > 540, so x = 2160 and y = 500*1080/2160 = 250.
     */
    private void positionWindow(WindowManager.LayoutParams params, boolean isPortrait) {
        if (windowManager == null || params == null) {
            return;
        }
        // The metrics are read at call time, so width and height already reflect the current
        // rotation.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Resources resources = FexApplication.getInstance().getResources();
        int btnSize = resources.getDimensionPixelSize(2131165695);
        // Defaults to true, so a position saved before this flag was ever written counts as
        // recorded in portrait.
        boolean hideOnOrientation = FeatureSettings.getInstance().getBoolean("key_hide_float_view_orientation_port", true);
        String position = FeatureSettings.getInstance().getString("key_float_view_position", "");
        String[] split;
        if (position != ""){
            // snapStep writes the string as x + "_" + y, so split[0] is x and split[1] is y;
            // Integer.valueOf throws on any other shape.
            split = position.split("_");
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (hideOnOrientation){
                if (isPortrait){
                    params.x = Integer.valueOf(split[0]);
                    params.y = Integer.valueOf(split[1]);
                }else {
                    // height / 2 is the split point because after a rotation the old screen width
                    // equals the current height.
                    if (Integer.valueOf(split[0]) > height / 2){
                        params.x = width;
                        params.y = Integer.valueOf(split[1]) * height / width;
                    }else {
                        params.x = Integer.valueOf(split[0]);
                        params.y = Integer.valueOf(split[1]) * height / width;
                    }
                }
            }else {
                if (isPortrait){
                    if (Integer.valueOf(split[0]) > height / 2){
                        params.x = width;
                        params.y = Integer.valueOf(split[1]) * height / width;
                    }else {
                        params.x = Integer.valueOf(split[0]);
                        params.y = Integer.valueOf(split[1]) * height / width;
                    }
                }else{
                    params.x = Integer.valueOf(split[0]);
                    params.y = Integer.valueOf(split[1]);
                }
            }
        }else{
            // Default spot: the window's left edge sits one button width from the right edge, and
            // in portrait its top is two button heights above the vertical centre. With width
            // 1080, height 2160 and a 150 px button this gives x = 930, y = 780.
            if (isPortrait) {
                params.x = dm.widthPixels - btnSize;
                params.y = dm.heightPixels / 2 - btnSize * 2;
            } else {
                params.x = dm.widthPixels - btnSize;
                params.y = dm.heightPixels / 2;
            }
        }
        // Width and height are reset to the button size whichever branch ran.
        params.width = btnSize;
        params.height = btnSize;
    }

    /**
     * Places the 100x40 dp bubble just left of the button's default spot, not its saved one, with
     * its top a third of its height below the button's default top. Example at density 3 on
     * 1080x2160 with a 150 px button: width 300, height 120, x = 1080-150-300 = 630, y =
     * 1080-300+40 = 820.
     */
    private void positionPopView(WindowManager.LayoutParams params, View popView, boolean portrait) {
        if (windowManager == null || params == null || popView == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Resources resources = FexApplication.getInstance().getResources();
        int btnSize = resources.getDimensionPixelSize(2131165695);
        int popViewWidth = (int) dpToPx(100);
        int popViewHeight = (int) dpToPx(40);
        if (portrait) {
            params.x = dm.widthPixels - btnSize - popViewWidth;
            params.y = dm.heightPixels / 2 - btnSize * 2 + popViewHeight / 3;
        } else {
            params.x = dm.widthPixels - btnSize - popViewWidth;
            params.y = dm.heightPixels / 2 + popViewHeight / 3;
        }
        params.width = popViewWidth;
        params.height = popViewHeight;
    }

    /**
     * Writes into the text view that matches the style field; any style other than 2 uses the
     * style-one view, the one showPopHint makes visible for those styles.
     */
    private void setPopText(View popView,String text){
        /*悬浮窗口的悬浮提示*/
        switch (style){
            case 1:
                TextView styleOne = popView.findViewById(R.id.tv_style_one);
                styleOne.setText(text);
                break;
            case 2:
                TextView styleTwo = popView.findViewById(R.id.tv_style_two);
                styleTwo.setText(text);
                break;
            default:
                TextView textView = popView.findViewById(R.id.tv_style_one);
                textView.setText(text);
                break;
        }
    }

    /**
     * First half of the flip: rotates rotateLayout about its centre from 0 to 90 degrees over 300
     * ms, speeding up, so it ends edge-on. fillAfter holds that pose until
     * CallbackAnimationListener swaps the content and plays the second half. rotateLayout is
     * assigned in setFloatViewBackgroundStyle, which must have run first.
     */
    private void playFlipAnimation(AnimationEndCallback callback) {
        FlipAnimation anim = new FlipAnimation(0, 90, rotateLayout.getWidth() / 2.0f, rotateLayout.getHeight() / 2.0f,
                67.5f, true);
        anim.setAnimationListener(new CallbackAnimationListener(callback));
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateInterpolator());
        rotateLayout.startAnimation(anim);
    }

    private void registerSensor() {
        // The listener is created once and given this view as its callback; readings then arrive
        // at the UI sensor rate.
        if (orientationListener == null) {
            orientationListener = new OrientationListener(this);
        }
        SensorManager sm = (SensorManager) FexApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * After a 1 s delay, animates the alpha of the bubble background chosen by style: out over 1
     * s, back in over 4.5 s, then out over 1 s, about 7.5 s in all. The text changes while the
     * bubble is invisible after the first fade. The bubble window is removed when the last fade
     * ends.
     */
    private void startPopFade(Context context, View popView) {
        /*渐变动画*/
        View styleBackground;
        switch (style){
            case 1:
                styleBackground = popView.findViewById(2131297929);
                break;
            case 2:
                styleBackground = popView.findViewById(2131297930);
                break;
            default:
                styleBackground = popView.findViewById(2131297929);
                break;
        }
        ObjectAnimator but1 = ObjectAnimator.ofFloat(styleBackground, "alpha", 1.0f, 0.0f);
        ObjectAnimator but2 = ObjectAnimator.ofFloat(styleBackground, "alpha", 1.0f, 0.0f);
        ObjectAnimator but3 = ObjectAnimator.ofFloat(styleBackground, "alpha", 0.0f, 0.9f ,1.0f);
        but1.setDuration(1000);
        but2.setDuration(1000);
        but3.setDuration(4500);
        but2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                    removePopView();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        but1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the bubble has just faded to alpha 0, so the new text shows only as it
                // fades back in.
                String text = FexApplication.getInstance().getString(2131821701);
                setPopText(popView,text);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // These two calls chain the animators in a sequence: but1, then but3, then but2.
        animatorSet.play(but1).before(but3);
        animatorSet.play(but2).after(but3);
        animatorSet.setStartDelay(1 * 1000);
        animatorSet.start();
    }

    /**
     * Second half of the flip: swaps which of expandedLayout and mainLayout is shown, then rotates
     * from 270 to 360 degrees while slowing, so the new face turns from edge-on to flat. Another
     * call swaps the two layouts back.
     */
    private void toggleFlipContent() {
        if (expandedLayout.getVisibility() == GONE) {
            expandedLayout.setVisibility(VISIBLE);
            mainLayout.setVisibility(GONE);
        } else {
            expandedLayout.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
        }
        FlipAnimation anim = new FlipAnimation(270, 360, rotateLayout.getWidth() / 2.0f, rotateLayout.getHeight() / 2.0f,
                67.5f, false);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator());
        rotateLayout.startAnimation(anim);
    }

    private void unregisterSensor() {
        // Unregisters only if registerSensor ever created the listener.
        if (orientationListener != null) {
            SensorManager sm = (SensorManager) FexApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sm.unregisterListener(orientationListener, sensor);
        }
    }

    /**
     * Keeps the finger over the same point of the view: the window's top-left is the touch
     * position minus the offset taken at ACTION_DOWN. Example: a finger at (500, 800) with offset
     * (40, 30) puts the window at (460, 770).
     */
    private void updateWindowPosition() {
        WindowManager.LayoutParams p = windowParams;
        p.x = (int) (rawX - touchOffsetX);
        p.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, p);
    }

    /**
     * Shows the bubble only while the FLOAT_VIEW_POP_SHOWN setting is false. The flag is stored
     * before any view work, so a failure after that line still counts as shown. The bubble goes
     * away when startPopFade ends, when its text or the button is touched, or when detachWindow
     * runs.
     */
    private void showPopHint(Context context){
        final FeatureSettings settings = FeatureSettings.getInstance();
        boolean param = settings.getBoolean("FLOAT_VIEW_POP_SHOWN", false);
        if(param){
            return;
        }
        /*第一次展现，展示样式以及文字*/
        settings.putBoolean("FLOAT_VIEW_POP_SHOWN", true);
        LayoutInflater inflater = LayoutInflater.from(context);
        popView = inflater.inflate(2131493277, null);
        /*按钮的样式*/
        switch (style){
            case 1:
                popView.findViewById(2131297930).setVisibility(GONE);
                popView.findViewById(2131297929).setVisibility(VISIBLE);
                break;
            case 2:
                popView.findViewById(2131297929).setVisibility(GONE);
                popView.findViewById(2131297930).setVisibility(VISIBLE);
                break;
            default:
                popView.findViewById(2131297930).setVisibility(GONE);
                popView.findViewById(2131297929).setVisibility(VISIBLE);
                break;
        }
        String text = FexApplication.getInstance().getString(2131822136);
        setPopText(popView,text);
        popParams = createWindowParams();
        // Uses the current screen orientation, not the portrait field, which changes only when
        // onAngleChanged sees a rotation.
        boolean portrait = ScreenUtils.isPortrait(context);
        positionPopView(popParams, popView, portrait);
        windowManager.addView(popView, popParams);
        windowManager.updateViewLayout(popView, popParams);
        setPopViewTextTouch(popView);
        startPopFade(context,popView);
    }

    /**
     * Slides the button after release to the nearer side: right when x is past half the screen
     * width, else left. Each run of the posted Runnable moves it 15 px through snapStep and posts
     * itself again 8 ms later until snapStep reports done. Example: x = 700 on a 1080 px screen
     * takes 26 steps to reach 1090, about 210 ms.
     */
    private void snapToEdge(){
        if (windowManager == null || windowParams == null) {
            return;
        }
        int windowWidth = ScreenUtils.getScreenWidth(FexApplication.getInstance());
        int startX = windowParams.x;
        // A main-looper handler, so each step and its updateViewLayout call run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        if (startX > windowWidth / 2) {
            // 吸附到右边缘（x = windowWidth）
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    boolean finished = snapStep(true, windowWidth);
                    if (!finished) {
                        handler.postDelayed(this, 8);
                    }
                }
            };
            handler.post(r);
        } else {
            // 吸附到左边缘（x = 0）
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    boolean finished = snapStep(false, windowWidth);
                    if (!finished) {
                        handler.postDelayed(this, 8);
                    }
                }
            };
            handler.post(r);
        }

    }

    /**
     * Builds the params used by both the button and the bubble; the window type depends on whether
     * the SDK is Android O or later. Not-focusable leaves key input with the app beneath, and
     * not-touch-modal lets touches outside the window reach other windows. LEFT|TOP gravity makes
     * x and y count from the top-left corner.
     */
    private WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        return lp;
    }

    /**
     * pressed is set before the idle check, so an animation already running that ends during this
     * press still sees it and defers its callback.
     */
    private void onPressStart() {
        pressed = true;
        if (!isIdle()) {
            return;
        }
        animateExpand(null);
    }

    /**
     * Release handling, run after the click test. A deferred callback comes first and runs in
     * place of the shrink. Otherwise an idle button shrinks, and an expand still running (state
     * 104) is forced idle so the shrink can start. pressed is cleared only after these checks,
     * because they read it.
     */
    private void onPressEnd() {
        if (pendingCallback != null) {
            /*执行挂起的回调*/
            pendingCallback.onAnimationEnd();
            pendingCallback = null;
        } else if (isIdle()) {
            /*动画*/
            animateShrink(null);
        } else if (pressed && state == 104) {
            state = 105;
            animateShrink(null);
        }
        pressed = false;
        /*松手吸边*/
        snapToEdge();
    }

    /**
     * Can be called again and again: popView is nulled after removal, and any exception from
     * removeView is caught and printed.
     */
    private void removePopView() {
        try {
            if (popView != null){
                windowManager.removeView(popView);
                popView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A touch-down on the bubble text removes the bubble; returning false leaves the event
     * unconsumed.
     */
    private void setPopViewTextTouch(View popView){
        TextView popView1 = null;
        switch (style){
            case 1:
                popView1 = popView.findViewById(R.id.tv_style_one);
                break;
            case 2:
                popView1 = popView.findViewById(R.id.tv_style_two);
                break;
            default:
                popView1 = popView.findViewById(R.id.tv_style_one);
                break;
        }
        popView1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    removePopView();
                }
                return false;
            }
        });
    }

    /**
     * One snap step, returning true when snapping should stop. It stops at or past the target
     * edge, or when x lies on the other half of the screen from that edge. It also stops, saving
     * nothing, once the view is detached.
     */
    private boolean snapStep(boolean toRight, int screenWidth){
        if (!attached) {
            return true;
        }
        WindowManager.LayoutParams lp = windowParams;
        boolean done;
        int step = 15;
        if (toRight) {
            if (lp.x >= screenWidth) {
                done = true;
            } else if (lp.x < screenWidth / 2) {
                done = true;
            } else {
                done = false;
                // A step can overshoot: from x = 1070 on a 1080 px screen the next step gives
                // 1085, and that value is the one saved.
                lp.x += step;
                windowManager.updateViewLayout(this, lp);
            }
        } else {
            if (lp.x <= 0) {
                done = true;
            } else if (lp.x > screenWidth / 2) {
                done = true;
            } else {
                done = false;
                lp.x -= step;
                windowManager.updateViewLayout(this, lp);
            }
        }
        // The saved portrait flag tells positionWindow which orientation these x and y values
        // belong to.
        if (done) {
            /*吸附在屏幕边缘，记录x,y坐标，展现样式根据x,y,横竖屏判断*/
            int x = windowParams.x;
            int y = windowParams.y;
            FeatureSettings instance = FeatureSettings.getInstance();
            instance.putString("key_float_view_position",x + "_" + y);
            boolean portrait = ScreenUtils.isPortrait(FexApplication.getInstance());
            instance.putBoolean("key_hide_float_view_orientation_port", portrait);
        }
        return done;
    }

    /**
     * Each statistics call is wrapped so an exception from logging is printed, not passed to the
     * caller.
     */
    private void reportNoPermission() {
        try {
            StatisticsManager.getInstance().logValue("newfile_float", "no_permission");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportFail() {
        try {
            StatisticsManager.getInstance().logValue("newfile_float", "fail");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a per-style show event and a raw event with eventValue and style; any style other than
     * 2 is reported as style one. A JSONException from put is only printed.
     */
    private void reportShown() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventValue", "button_show");
            switch (style){
                case 1:
                    jsonObject.put("style","01");
                    StatisticsManager.getInstance().logEventValue("newfile_float_show_style1","show");
                    break;
                case 2:
                    jsonObject.put("style","02");
                    StatisticsManager.getInstance().logEventValue("newfile_float_show_style2", "show");
                    break;
                default:
                    jsonObject.put("style","01");
                    StatisticsManager.getInstance().logEventValue("newfile_float_show_style1","show");
                    break;
            }
            StatisticsManager.getInstance().logRawEvent("newfile_float_button_show", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the centre to the round image view without changing its content.
     */
    public void showRoundImage() {
        ImageView img = (ImageView) findViewById(R.id.center_image_view);
        img.setVisibility(INVISIBLE);
        FloatRoundImageView roundImg = (FloatRoundImageView) findViewById(R.id.center_round_image_view);
        roundImg.setVisibility(VISIBLE);
    }

    /**
     * Scales the button from 0.8 to 1 and fades alpha from 1 to 0.6 (0.5 for style 2) over 1 s. It
     * does nothing unless idle; state is 104 while running and returns to 105 on end or cancel.
     * The callback runs at once if the button is not held, else it goes to pendingCallback for
     * onPressEnd. Only the alpha animator has the listener; the three start together with equal
     * durations, so its end marks the set's end.
     */
    public void animateExpand(AnimationEndCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = 104;
        View target = findViewById(R.id.flipable_button);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",0.8f,1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",0.8f,1f);
        ObjectAnimator alpha;
        switch (style){
            case 1:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
                break;
            case 2:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.5f);
                break;
            default:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
        }
        scaleX.setDuration(1000);
        scaleY.setDuration(1000);
        alpha.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 105;
                pendingAction = 100;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is handled like end, so a cancelled expand still brings the state back to
                // idle.
                state = 105;
                pendingAction = 100;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the button alpha from 1 to 0.6 (0.5 for style 2) over 1 s, with state 106 while
     * running; completion runs or defers the callback as animateExpand does.
     */
    public void fadeOutButton(AnimationEndCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = 106;
        View target = findViewById(R.id.flipable_button);
        ObjectAnimator alpha;
        switch (style){
            case 1:
                alpha = ObjectAnimator.ofFloat(target,"alpha",1f,0.6f);
                break;
            case 2:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.5f);
                break;
            default:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
        }
        alpha.setDuration(1000);
        AnimatorSet anim = new AnimatorSet();
        anim.play(alpha);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Same steps, values and state as fadeOutButton.
     */
    public void fadeOutButtonAlt(AnimationEndCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = 106;
        View target = findViewById(R.id.flipable_button);
        ObjectAnimator alpha;
        switch (style){
            case 1:
                alpha = ObjectAnimator.ofFloat(target,"alpha",1f,0.6f);
                break;
            case 2:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.5f);
                break;
            default:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
        }
        alpha.setDuration(1000);
        AnimatorSet anim = new AnimatorSet();
        anim.play(alpha);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Scales the button from 1 to 0.8 with the same alpha fade, under state 103. onPressEnd calls
     * it with a null callback after each release that finds the button idle or mid-expand.
     */
    public void animateShrink(AnimationEndCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = 103;
        View target = findViewById(R.id.flipable_button);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",1f,0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",1f,0.8f);
        ObjectAnimator alpha;
        switch (style){
            case 1:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
                break;
            case 2:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.5f);
                break;
            default:
                alpha = ObjectAnimator.ofFloat(target, "alpha",1f,0.6f);
        }
        scaleX.setDuration(1000);
        scaleY.setDuration(1000);
        alpha.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                state = 105;
                pendingAction = 101;
                if (callback == null || pressed) {
                    pendingCallback = callback;
                    return;
                }
                callback.onAnimationEnd();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Readings strictly between 45 and 135 or between 225 and 315 degrees count as landscape, all
     * others as portrait: 90 is landscape, while 0, 180 and exactly 45 are portrait. The throttle
     * time is updated before the comparison, so any reading within 1 s of the last accepted one is
     * ignored, changed or not. Exceptions from the layout updates are logged, not thrown into the
     * sensor callback.
     */
    @Override
    public void onAngleChanged(int angle) {
        try {
            long now = System.currentTimeMillis();
            if (now - lastOrientationChange < throttleMillis) {
                return;
            }
            if (windowManager == null) {
                return;
            }
            lastOrientationChange = now;
            boolean currentPortrait = !(angle > 225 && angle < 315 || angle > 45 && angle < 135);
            // Repeated readings of the same orientation are skipped, so only a real change
            // repositions the window.
            if (currentPortrait == portrait) {
                return;
            }
            portrait = currentPortrait;
            // Recomputes from the saved position or the defaults, not from where the button sits
            // now.
            positionWindow(windowParams, portrait);
            positionPopView(popParams, popView, portrait);
            if (isAttached()) {
                windowManager.updateViewLayout(this, windowParams);
            }
            if (popView != null){
                windowManager.updateViewLayout(popView, popParams);
            }
        } catch (Exception e) {
            Logger.e("text", e.toString());
        }
    }

    /**
     * Returns the round image view, the one setCenterImage(Bitmap) fills.
     */
    public ImageView getCenterImageView() {
        return findViewById(R.id.center_round_image_view);
    }

    /**
     * Time of the last successful attachWindow in epoch milliseconds; 0 until then.
     */
    public long getFloatViewSHowTime(){
        return showTime;
    }
    /**
     * 初始展现
     */
    public void attachWindow() {
        // Adds the button window once; a call while attached returns at once. The hint bubble is
        // shown only after the button window is added, and the show statistics are logged last.
        // Any exception is printed and reported as a failure.
        try {
            if (windowManager == null || windowParams == null || attached) {
                return;
            }
            registerSensor();
            boolean portrait = ScreenUtils.isPortrait(FexApplication.getInstance());
            positionWindow(windowParams, portrait);
            windowManager.addView(this, windowParams);
            attached = true;
            showPopHint(this.getContext());
            Calendar instance = Calendar.getInstance();
            showTime = instance.getTimeInMillis();
            StatisticsManager.getInstance().logClassSafe("act4");
            reportShown();
        } catch (Exception ex) {
            ex.printStackTrace();
            reportFail();
        }
    }

    /**
     * Adds 0.5 so the callers' int cast rounds to the nearest pixel: 100 dp at density 2.75 is
     * 275.5, cast to 275.
     */
    public float dpToPx(float dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dp * dm.density + 0.5f;
    }

    /**
     * State 102 lasts from the start of the first half until 3 s after the second half starts, so
     * no other animation can start in between. The callback then follows the same run-or-defer
     * rule as the other animations.
     */
    public void startFlip(AnimationEndCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = 102;
        playFlipAnimation(callback);
    }

    /**
     * Always consumes the event, so the window gets the whole gesture. On down, the bubble is
     * removed and the finger's offset inside the view is kept. Move drags the window. Up applies
     * the final position, runs the click test and then onPressEnd, which snaps to the edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height; taking it off rawY makes it
        // comparable to window y.
        int stateBarHeight = rect.top;
        rawX = event.getRawX();/*相对屏幕的x坐标*/
        rawY = event.getRawY() - stateBarHeight;/*相对于屏幕的y坐标*/
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                onPressStart();
                removePopView();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                updateWindowPosition();
                touchOffsetX = 0f;
                touchOffsetY = 0f;
                float moveDistanceX = rawX - downRawX;
                float moveDistanceY = rawY - downRawY;
                // Click test: both deltas under 5 px, and either a tap under 200 ms or no move
                // event. Absolute deltas are compared, so movement in any direction counts
                // against the first test.
                if (Math.abs(moveDistanceX) < 5f && Math.abs(moveDistanceY) < 5f
                        && ((upTime - downTime < 200) || !moved)) {
                    /*视为点击*/
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                // moved is reset here so the next gesture starts without it.
                moved = false;
                onPressEnd();
                break;
        }
        return true;
    }

    /**
     * Returns false only when the app-op check gives 1, after logging a no_permission statistic; a
     * null context or any other result returns true.
     */
    public boolean hasPermission() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        int permissionCheck = PermissionUtils.checkAppOp(context, 24);
        if (permissionCheck == 1) {
            reportNoPermission();
            return false;
        }
        return true;
    }

    public void initWindow(Context context) {
        // Runs only once, because the guard returns if either field is already set; the window
        // manager comes from the application context.
        if (windowManager != null || windowParams != null) {
            return;
        }
        try {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowParams = createWindowParams();
            portrait = ScreenUtils.isPortrait(context);
            // Sets the first params position; attachWindow recomputes it from the current
            // orientation before adding the view.
            positionWindow(windowParams, portrait);
        } catch (Exception ex) {
            ex.printStackTrace();
            reportFail();
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Shows the bitmap in the round image view and hides the plain one. A null or recycled bitmap,
     * or any exception, falls back to a fixed drawable through setCenterImage(int).
     */
    public void setCenterImage(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.e("text", "图片解析异常 bitmap:" + bitmap);
                setCenterImage(2131232175);
                return;
            }
            ImageView img = (ImageView) findViewById(R.id.center_image_view);
            img.setVisibility(INVISIBLE);

            FloatRoundImageView roundImg = (FloatRoundImageView) findViewById(R.id.center_round_image_view);
            roundImg.setVisibility(VISIBLE);
            // Clears any background resource so only the bitmap drawable shows.
            roundImg.setBackgroundResource(0);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            roundImg.setImageDrawable(drawable);
        } catch (Exception e) {
            Logger.e("text", "图片解析异常:" + e.toString());
            setCenterImage(2131232175);
        }
    }

    /**
     * The other way round from the bitmap path: hides the round view and shows the resource in the
     * plain image view.
     */
    public void setCenterImage(int resId) {
        FloatRoundImageView roundImg = (FloatRoundImageView) findViewById(R.id.center_round_image_view);
        roundImg.setVisibility(INVISIBLE);

        ImageView img = (ImageView) findViewById(R.id.center_image_view);
        img.setVisibility(VISIBLE);
        img.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setCenterText(String text) {
        TextView textView = (TextView) findViewById(R.id.center_text_view);
        textView.setText(text);
    }

    /**
     * Looks up child views on first call, then sets the background and text colour for style 1 or
     * 2; other values leave them unchanged. It reads its argument, not the style field that
     * setFloatViewStyle sets. expandedLayout and rotateLayout are assigned only here, so this must
     * run before startFlip.
     */
    public void setFloatViewBackgroundStyle(int style){
        if (mainLayout == null){
            mainLayout = findViewById(R.id.layout_button);
        }
        if (secondaryView == null){
            secondaryView = findViewById(R.id.circle_corner_layout);
        }
        if (centerText == null){
            centerText = findViewById(R.id.center_text_view);
        }
        switch (style){
            case 1:
                mainLayout.setBackgroundResource(2131230938);
                secondaryView.setBackgroundResource(2131230938);
                centerText.setTextColor(ThemeManager.getInstance().getColor(2131100233));
                break;
            case 2:
                mainLayout.setBackgroundResource(2131230939);
                secondaryView.setBackgroundResource(2131230939);
                centerText.setTextColor(ThemeManager.getInstance().getColor(2131100507));
                break;
        }
        if (expandedLayout == null){
            expandedLayout = findViewById(R.id.expanded_layout);
        }
        if (rotateLayout == null){
            rotateLayout = findViewById(R.id.flipable_button);
        }
    }

    /**
     * Selects the bubble views, alpha targets and statistics labels; restyling the button itself
     * is done by setFloatViewBackgroundStyle.
     */
    public void setFloatViewStyle(int newStyle){
        style = newStyle;
    }

    /**
     * Stores the listener without passing it to the superclass; onTouchEvent calls it when the
     * click test passes.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * State 105 means no animation is running; every animation method starts only from here.
     */
    public boolean isIdle() {
        return state == 105;
    }

    /**
     * Reverses attachWindow: unregisters the sensor, forces the state back to idle, removes the
     * window at once with removeViewImmediate and then removes the bubble.
     */
    public void detachWindow() {
        try {
            if (windowManager == null || windowParams == null || !attached) {
                return;
            }
            unregisterSensor();
            state = 105;
            windowManager.removeViewImmediate(this);
            attached = false;
            removePopView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 动画结束回调
     */
    public interface AnimationEndCallback {
        /**
         * Called once per animation run, either when it ends or later from onPressEnd if the
         * button was held.
         */
        void onAnimationEnd();
    }

    /**
     * Ends the first flip half: plays the second half, then waits 3 s before marking idle and
     * running or deferring the callback. new Handler() binds to the looper of the thread running
     * this callback.
     */
    class CallbackAnimationListener implements Animation.AnimationListener {
        AnimationEndCallback callback;

        CallbackAnimationListener(AnimationEndCallback cb) {
            callback = cb;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            toggleFlipContent();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationEndCallback cb = callback;
                    // The state returns to idle only after the 3 s hold, not when the rotation
                    // ends.
                    state = 105;
                    if (cb == null || pressed) {
                        // Stores callback, not cb; both hold the same value here.
                        pendingCallback = callback;
                        return;
                    }
                    cb.onAnimationEnd();
                }
            }, 3000L);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
