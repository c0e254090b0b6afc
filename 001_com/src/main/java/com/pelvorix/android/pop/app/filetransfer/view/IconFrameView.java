/*
 * Lays out up to nine device icons at fixed fractional spots of its own size and animates a choice
 * among them. addItem and setItems put each device in the next free slot, and onSizeChanged
 * recomputes every slot and moves the icons already placed when the size changes. Tapping a plain
 * device reports it to the listener at once. Tapping a custom device locks the view, fades the
 * other icons, slides the tapped icon to the centre, then plays the ring, pulse and spin reveal
 * and reports the device when the spin scale-in ends. reset and onDetachedFromWindow both stop the
 * endless spin; reset also unlocks the view and clears the icons.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.core.DensityUtils;
import app.core.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IconFrameView extends RelativeLayout {

    /**
     * Cap on icons that also sizes positions, so ratios must have a row for each of these slots
     * because computePositions walks every entry of positions.
     */
    private static int maxItems = 9;

    private int width;
    private int height;

    private int centerX;
    private int centerY;

    private Context context;

    /**
     * Pixel offsets per slot, with [i][0] as the left margin and [i][1] as the top margin, filled
     * by computePositions from ratios.
     */
    private final int[][] positions = new int[maxItems][2];

    /**
     * Each row gives one slot's left and top as fractions of width and height; row i goes to the
     * i-th device added.
     */
    private final float[][] ratios = new float[][]{
            {0.16f, 0.17999999f},
            {0.7f, 0.15f},
            {0.15f, 0.7f},
            {0.68f, 0.74f},
            {0.55f, 0.4f},
            {0.4f, 0.65f},
            {0.060000002f, 0.45f},
            {0.42f, 0.05f},
            {0.82f, 0.43f},
    };

    private List<DeviceInfo> items = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();

    private ImageView ringImage;
    private ImageView pulseImage;
    private ImageView spinImage;

    /**
     * Receives the chosen device; while it is null, taps on icons do nothing.
     */
    private ItemSelectListener listener;

    /**
     * Set on the first addItem so slots exist even before onSizeChanged has run; in that case
     * width and height are still 0, so every slot is 0,0 until the size change recomputes them and
     * moves the icons.
     */
    private boolean positionsReady = false;

    /**
     * Set by tapping a custom device; while it is true, addItem ignores new devices, and only
     * reset clears it.
     */
    private boolean selectionLocked = false;

    /**
     * Holds the running spin so that a later reveal, reset or detach can cancel the endless
     * rotation.
     */
    private AnimatorSet spinAnimatorSet;

    private TextView titleView;

    public IconFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Inflates one icon with its name and avatar; with a null parent the layout root's own params
     * are dropped, so addItem supplies WRAP_CONTENT params. The tag set at the end is the identity
     * that hideOthers compares.
     */
    private View createItemView(DeviceInfo deviceInfo) {
        View itemView = LayoutInflater.from(context).inflate(2131493088, null);

        View deviceIconContainer = itemView.findViewById(R.id.root_view);
        TextView nameTextView = itemView.findViewById(R.id.title);
        nameTextView.setText(deviceInfo.name);

        // Custom devices run the centre animation and are reported later from playRevealAnimation;
        // other devices are reported immediately.
        deviceIconContainer.setOnClickListener(v -> {
            if (listener != null) {
                if (deviceInfo.custom) {
                    selectionLocked = true;
                    hideOthers(v);
                    findViewById(R.id.rl_radar_root_view).setVisibility(INVISIBLE);
                    moveToCenter(v, deviceInfo);
                    titleView.setText(deviceInfo.name);
                } else {
                    listener.onItemSelected(deviceInfo);
                }
            }
        });
        ImageView avatarImage = itemView.findViewById(R.id.custom_device_avatar);
        avatarImage.setVisibility(VISIBLE);
        // device type: 1 and 2 show their avatar, 0 hides it
        if (deviceInfo.deviceType == 1) {
            avatarImage.setImageResource(2131232085);
        } else if (deviceInfo.deviceType == 2) {
            avatarImage.setImageResource(2131232084);
        } else if (deviceInfo.deviceType == 0) {
            avatarImage.setVisibility(GONE);
        }

        // Custom devices are told apart by customId, all others by deviceId.
        itemView.setTag(deviceInfo.custom ? deviceInfo.customId : deviceInfo.deviceId);
        return itemView;
    }

    /**
     * Fades out each icon whose tag is not equal to the tapped view's tag, so only the tapped one
     * stays visible.
     */
    private void hideOthers(View selected) {
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            Object tag1 = selected.getTag();
            Object tag2 = view.getTag();
            if (tag1.equals(tag2)) {
                continue;
            }
            fadeOut(view);
        }
    }

    /**
     * Converts ratios to pixels by truncation; with width 1000 and height 800, slot 0 becomes left
     * 160 and top 143, since 800 × 0.17999999 is just under 144.
     */
    private void computePositions() {
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] = (int) (width * ratios[i][0]);
            positions[i][1] = (int) (height * ratios[i][1]);
        }
    }

    /**
     * Shows the ring and title, scales the pulse in over 500 ms, and scales the spin in over 1000
     * ms before starting its endless 3-second turn; the listener hears of the device when that
     * spin scale-in ends.
     */
    private void playRevealAnimation(DeviceInfo deviceInfo) {
        ringImage.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);

        pulseImage.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pulseImage, "scaleX", 0, 1);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(pulseImage, "scaleY", 0, 1);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(objectAnimator).with(objectAnimator2);

        spinImage.setVisibility(VISIBLE);
        AnimatorSet animatorSet2 = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(spinImage, "scaleX", 0, 1);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(spinImage, "scaleY", 0, 1);
        animatorSet2.setDuration(1000);
        animatorSet2.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet2.setInterpolator(new OvershootInterpolator(0.8f));

        animatorSet.start();

        ObjectAnimator objectAnimatorR = ObjectAnimator.ofFloat(spinImage, "rotation", 0, 360);
        objectAnimatorR.setDuration(3000);
        objectAnimatorR.setInterpolator(new LinearInterpolator());
        objectAnimatorR.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSetSpin = new AnimatorSet();
        // Spin rotation only begins after the scale-in ends, and repeats until reset or detach
        // cancels it.
        animatorSetSpin.play(animatorSet2).before(objectAnimatorR);
        // Only one spin may run, so any earlier one is cancelled before this one replaces it.
        if (spinAnimatorSet != null) {
            spinAnimatorSet.cancel();
        }
        spinAnimatorSet = animatorSetSpin;
        animatorSetSpin.start();

        // Attached after start, but the end event only fires once the 1000 ms scale-in finishes,
        // so it is still caught.
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onItemSelected(deviceInfo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades a view over 300 ms, then sets it GONE so it stops taking taps and space; the alpha
     * animation alone only changes how the view is drawn.
     */
    private void fadeOut(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);

    }

    /**
     * Slides the icon so that a 48 dp box at its left and top lands centred on this view; for
     * example, centerX 540 at density 3 (a 144 px box) with left 100 gives 540 − 72 − 100 = 368 px
     * to the right.
     */
    private void moveToCenter(View view, DeviceInfo deviceInfo) {
        int viewSize = DensityUtils.dpToPx(context, 48);
        int targetCenterX = centerX - viewSize / 2 - view.getLeft();
        int targetCenterY = centerY - viewSize / 2 - view.getTop();
        // A view animation moves only the drawing, so at the end the icon is hidden and the reveal
        // graphics at the centre take its place.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, targetCenterX, 0, targetCenterY);
        translateAnimation.setInterpolator(new OvershootInterpolator(0.8f));
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playRevealAnimation(deviceInfo);
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);

    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the device when selection is locked, when maxItems slots are full, or when an equal
     * device is already listed; otherwise the device takes the slot matching its index, so the
     * third device gets positions[2].
     */
    public void addItem(DeviceInfo item) {
        if (!positionsReady) {
            computePositions();
            positionsReady = true;
        }
        if (selectionLocked) {
            return;
        }
        if (items.size() == maxItems) {
            return;
        }
        if (items.size() > 0 && items.contains(item)) {
            return;
        }
        items.add(item);

        View itemView = createItemView(item);
        itemViews.add(itemView);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = positions[items.size() - 1][0];
        layoutParams.topMargin = positions[items.size() - 1][1];

        addView(itemView, layoutParams);
    }

    /**
     * Cancels the spin, hides the reveal graphics and title, and removes every icon so the next
     * addItem starts again from slot 0; the null checks cover calls made before onAttachedToWindow
     * has looked these views up.
     */
    public void reset() {
        selectionLocked = false;
        if (spinAnimatorSet != null) {
            spinAnimatorSet.cancel();
            spinAnimatorSet = null;
        }
        if (ringImage != null) {
            ringImage.setVisibility(GONE);
            ringImage.clearAnimation();
        }
        if (pulseImage != null) {
            pulseImage.setVisibility(GONE);
            pulseImage.clearAnimation();
        }
        if (spinImage != null) {
            spinImage.setVisibility(GONE);
            spinImage.clearAnimation();
        }

        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
        items.clear();
        for(View view : itemViews) {
            removeView(view);
        }
        itemViews.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up among this view's descendants when it is attached; until then these fields are
        // null.
        ringImage = findViewById(R.id.iv_custom_device_ring);
        pulseImage = findViewById(R.id.iv_custom_device_puls);
        spinImage = findViewById(R.id.iv_custom_device_spin);
        titleView = findViewById(R.id.tv_title);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The rotation repeats forever, so it is cancelled here to stop it running on a detached
        // view.
        if (spinAnimatorSet != null) {
            spinAnimatorSet.cancel();
            spinAnimatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // Centre used by moveToCenter; for example, 1080 × 1500 gives 540, 750.
        centerX = w / 2;
        centerY = h / 2;

        // Already placed views are moved to the new positions; views added after this use them too.
        computePositions();
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = positions[i][0];
            layoutParams.topMargin = positions[i][1];
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces all icons. Because reset unlocks selection first, the new list is added even after
     * a custom device was chosen, keeping at most maxItems and skipping equal devices.
     */
    public void setItems(List<DeviceInfo> allDevice) {
        this.reset();
        for (DeviceInfo item : allDevice) {
            addItem(item);
        }
    }

    /**
     * Told which device the user picked, either right on the tap or after the custom reveal
     * finishes.
     */
    public interface ItemSelectListener {
        void onItemSelected(DeviceInfo item);
    }
}
