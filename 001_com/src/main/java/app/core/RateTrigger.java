/*
 * Decides when to show the rating dialog for one scene, using a trigger counter and shown and
 * clicked flags stored in FeatureSettings. Callers call incrementTriggerCount for each qualifying
 * event, check shouldShow, and record markShown or markClicked themselves; shouldShow only reads
 * and changes nothing. The enabled flag and the threshold live only in this object and are not
 * stored.
 */
package app.core;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.ConnectionUtils;

/**
 * 评级触发条件管理器
 * 处理不同场景的评级弹窗触发逻辑
 */
public class RateTrigger {
    public String scene;
    /**
     * Checked with >=, but a stored count of zero never passes, so a threshold of 0 behaves like
     * 1.
     */
    public int threshold = 1; // 默认触发次数为1次
    public boolean enabled;

    public RateTrigger(String scene) {
        this.scene = scene;
        this.enabled = true;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 增加触发次数计数
     */
    public void incrementTriggerCount() {
        // Counting continues while disabled, since enabled is checked only in shouldShow.
        int currentCount = getTriggerCount();
        FeatureSettings.getInstance().putInt(getTriggerCountKey(), currentCount + 1);
    }

    /**
     * 检查是否应该弹出评级对话框：达到阈值、未弹出过、未点击过且网络可用
     */
    public boolean shouldShow() {
        // The network check comes last, so it runs only when the stored conditions already pass.
        return shouldCountTrigger() && notRatedNorDismissed() && isOnline();
    }

    /**
     * 获取触发次数
     */
    private int getTriggerCount() {
        return FeatureSettings.getInstance().getInt(getTriggerCountKey(), 0);
    }

    /**
     * 检查是否已启用且触发次数达到阈值
     */
    private boolean shouldCountTrigger() {
        if (!enabled)
            return false;
        int triggerCount = getTriggerCount();
        // With threshold 3, counts 0, 1 and 2 give false and 3 or more give true.
        if (triggerCount == 0)
            return false;
        return triggerCount >= threshold;
    }

    /**
     * 是否已点击过评级对话框
     */
    public boolean isClicked() {
        return FeatureSettings.getInstance().getBoolean(getClickedKey(), false);
    }

    private boolean isOnline() {
        return ConnectionUtils.isNetworkAvailable();
    }

    /**
     * 未弹出过且未点击过
     */
    private boolean notRatedNorDismissed() {
        return !isShown() && !isClicked();
    }

    public void markClicked() {
        FeatureSettings.getInstance().putBoolean(getClickedKey(), true);
    }

    /**
     * 是否已弹出过
     */
    public boolean isShown() {
        return FeatureSettings.getInstance().getBoolean(getShownKey(), false);
    }

    /**
     * shouldShow keeps returning true until this or markClicked is called.
     */
    public void markShown() {
        FeatureSettings.getInstance().putBoolean(getShownKey(), true);
    }

    /**
     * The clicked and shown flags are per scene only for "delete_file"; every other scene shares
     * the "_others" key, so a scene "open" uses "rate_dialog_clicked_others", and showing once
     * suppresses all scenes except delete_file.
     */
    public String getClickedKey() {
        return "rate_dialog_clicked"
                + ("delete_file".equals(scene) ? "_" + scene : "_others");
    }

    public String getShownKey() {
        return "rate_dialog_shown"
                + ("delete_file".equals(scene) ? "_" + scene : "_others");
    }

    /**
     * Unlike the flags, the counter is kept per scene, for example
     * "rate_dialog_scene_trigger_count_open".
     */
    public String getTriggerCountKey() {
        return "rate_dialog_scene_trigger_count_" + scene;
    }
}
