/*
 * Decides whether one scene item, identified by groupId and itemId, may be shown, then shows it
 * and records the outcome. checkAndShow runs canShow, a fixed chain of gates (scene and user
 * config, time window, daily cap, new-user rules, per-item interval, subclass hooks, conditions).
 * It then calls tryShow, which asks the checkers, registers sceneListener with SceneManager and
 * runs the subclass show on the main thread. Shown or failed events come back through the
 * listener, which unregisters itself and either fails the callback or runs onUnlocked to update
 * SceneShowStats. The callback fires at most once per setCallback because dismissCallback clears
 * it.
 */
package app.core;

import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.pop.app.unlock.UnlockStats;
import com.pelvorix.android.pop.utils.NetworkUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TypedMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractSceneUnlocker {

    /**
     * groupId and itemId together identify the scene: they filter listener events, define equals
     * and form the per-item stats key "scene_<group>_<item>".
     */
    protected int groupId;
    protected int itemId;
    protected int category;

    protected SceneCmsConfig config;
    protected UserCmsConfig userCmsConfig; // user cms config
    protected TypedMap params;
    protected String cmsName;
    protected List<ShowCondition> conditions;
    protected List<ShowChecker> checkers;

    protected ToggleCallback callback;
    /**
     * -1 turns the daily cap off; any other value limits shows per day counted under cmsName.
     */
    protected int maxDailyCount = -1;

    /**
     * SceneManager delivers events for every scene, so each handler ignores events whose group and
     * item differ from this unlocker's, and unregisters before reacting so a later event for the
     * same ids is not handled again.
     */
    protected SceneShowListener sceneListener = new SceneShowListener() {
        @Override
        public void onShowFailed(int groupId, int itemId) {
            if (AbstractSceneUnlocker.this.groupId == groupId && AbstractSceneUnlocker.this.itemId == itemId) {
                Logger.d("========Action show的时候失败");
                unregisterListener();
                dismissCallback(false);
            }
        }

        @Override
        public void onShown(int groupId, int itemId) {
            if (AbstractSceneUnlocker.this.groupId == groupId && AbstractSceneUnlocker.this.itemId == itemId) {
                unregisterListener();
                onUnlocked();
            }
        }
    };

    public AbstractSceneUnlocker(int itemId, int category) {
        // Uses group 0 and a null config, so canShow returns false until a config is present.
        this(0, itemId, category, null);
    }

    public AbstractSceneUnlocker(int groupId, int itemId, int category, SceneCmsConfig config) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.category = category;
        this.config = config;
        params = new TypedMap();

        this.checkers = new ArrayList<>();
        // Default checkers and the default condition go in first; addChecker and addCondition
        // append more, and both lists are consulted in insertion order.
        addChecker(new DefaultShowChecker());
        addChecker(new ExtraShowChecker());

        this.conditions = new ArrayList<>();
        addCondition(new DefaultShowCondition());
    }

    abstract protected void show();

    protected boolean passesCheck() {
        return true;
    }

    protected boolean passesExtraCheck() {
        return true;
    }

    protected boolean passesUnlockCheck() {
        return true;
    }

    /**
     * Returns true as soon as any checker blocks for the current config; an empty list never
     * blocks.
     */
    private boolean isBlocked() {
        for (ShowChecker checker : checkers) {
            if (checker.shouldBlock(config)) {
                return true;
            }
        }
        return false;
    }

    public final void addCondition(ShowCondition condition) {
        conditions.add(condition);
    }

    public final void putParam(String key, Object value) {
        params.put(key, value);
    }

    public final void addChecker(ShowChecker checker) {
        checkers.add(checker);
    }

    protected final void registerListener() {
        SceneManager.getInstance().addListener(sceneListener);
    }

    /**
     * When blocked (and not a full-screen guide), the callback is told true without showing and
     * SceneManager gets a dispatchEvent for this group and item. Otherwise the listener is
     * registered before show runs, so a shown or failed event raised during show is not missed.
     */
    protected final void tryShow() {
        if (isBlocked() && !isFullScreenGuide()) {
            Logger.d("========Action 拦截了，下次开屏，会显示");
            dismissCallback(true);
            SceneManager.getInstance().dispatchEvent(groupId, itemId);
            return;
        }

        registerListener();
        if (CommonUtils.isMainThread()) {
            this.show();
        } else {
            CommonUtils.postToMain(() -> show());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AbstractSceneUnlocker)) {
            return false;
        }
        AbstractSceneUnlocker other = (AbstractSceneUnlocker) obj;
        return groupId == other.groupId && itemId == other.itemId;
    }

    /**
     * Clearing callback after the first call keeps later success or failure paths from notifying
     * it again.
     */
    protected final void dismissCallback(boolean toggled) {
        if (this.callback != null) {
            callback.onToggled(toggled);
            callback = null;
        }
    }

    public final ToggleCallback getCallback() {
        return callback;
    }

    public final int getCategory() {
        return category;
    }

    public final int getItemId() {
        return itemId;
    }

    /**
     * Check if the scene can be displayed
     *
     * @return true if can show
     */
    public final boolean canShow() {
        // Check scene configuration
        if (config == null || !config.isEnabled()) {
            // Each failing gate logs its own UnlockStats code, so the order of the gates decides
            // which code a rejected scene reports.
            Logger.d("========Action cms mode 为 关");
            UnlockStats.logStatsEvent(this, 10);
            return false;
        }

        // Check user-level configuration
        if (userCmsConfig == null || !userCmsConfig.isEnabled()) {
            // userCmsConfig must be set before this call; null counts as disabled.
            Logger.d("========Action user cms mode 为 关");
            UnlockStats.logStatsEvent(this, 11);
            return false;
        }

        // Check time window
        if (!isInTimeWindow()) {
            return false;
        }

        // Check daily count (skip for full screen guide)
        if (!isFullScreenGuide() && maxDailyCount != -1) {
            // A cap without a cmsName cannot be counted, so it rejects. Example: maxDailyCount 3
            // and getTimesPerDay returning 3 gives 3 >= 3, so the scene is rejected.
            if (TextUtils.isEmpty(cmsName)) {
                Logger.d("========Action cmsName为null");
                return false;
            }
            int todayCount = SceneShowStats.getTimesPerDay(cmsName);
            if (todayCount >= maxDailyCount) {
                Logger.d("========Action 一天cms总次数不满足");
                UnlockStats.logStatsEvent(this, 14);
                return false;
            }
        }

        // Check new user period
        if (isNewUserPeriod() && isNewUserProtected()) {
            Logger.d("========Action 处于新用户保护期");
            UnlockStats.logStatsEvent(this, 15);
            return false;
        }

        // Check intervals
        if (isFullScreenGuide()) {
            // Full screen guide has special once-only logic
            if (SceneShowStats.shouldShowFullScreen()) {
                // For the guide, shouldShowFullScreen returning true rejects it; recordShown calls
                // markFullScreenOnce after a show.
                Logger.d("========Action 全屏引导只显示一次");
                return false;
            }
        } else {
            // Regular time interval check
            String unlockKey = "scene_" + groupId + "_" + itemId;
            // Reads the date recordShown stores under the same key. Example: showIntervalHours 2
            // requires 7,200,000 ms; a show one hour ago gives 3,600,000, which is less, so it
            // rejects.
            long lastShowTime = SceneShowStats.getUnlockLastDate(unlockKey);
            long currentTime = new Date().getTime();
            long intervalMillis = currentTime - lastShowTime;
            long requiredIntervalMillis = this.config.state.showIntervalHours * 3600000L;

            if (intervalMillis < requiredIntervalMillis) {
                Logger.d("========Action 时间间隔不满足");
                UnlockStats.logStatsEvent(this, 16);
                return false;
            }
        }

        // Custom check
        if (!passesCheck()) {
            return false;
        }

        // Skip additional checks for full screen guide
        if (isFullScreenGuide()) {
            // The full-screen guide skips the conditions and passesExtraCheck.
            return true;
        }

        // Check conditions
        for (ShowCondition condition : conditions) {
            if (!condition.isMet()) {
                UnlockStats.logStatsEvent(this, 17);
                return false;
            }
        }

        // Extra custom check
        return passesExtraCheck();
    }

    /**
     * Two tests must both pass: the time since the last show of any scene must exceed an interval,
     * and the current minute of the day must fall in a range. Scene values in config.state win,
     * and the dialog manager's defaults apply where the scene has -1 or no ranges. config is
     * non-null here because canShow checks it first.
     */
    protected final boolean isInTimeWindow() {
        long lastShowTime = SceneShowStats.getLastShowDate();
        long currentTimeMillis = System.currentTimeMillis();

        // Get default or scene-specific time settings
        TimeRangeParser defaultTimeSettings = SceneManager.getInstance().getDialogManager().defaultTimeConfig;
        TimeRangeParser currentTimeSettings = config.state;

        // Check global interval
        long requiredIntervalMinutes = (currentTimeSettings.startMillis != -1)
                ? currentTimeSettings.startMillis
                : defaultTimeSettings.startMillis;

        if (requiredIntervalMinutes != -1) {
            long timeDifferenceMillis = currentTimeMillis - lastShowTime;
            // startMillis is used as minutes. Example: 30 gives 1,800,000 ms, and a gap of exactly
            // 1,800,000 still fails because the test is <=.
            long requiredIntervalMillis = requiredIntervalMinutes * 60 * 1000L;

            if (timeDifferenceMillis <= requiredIntervalMillis) {
                Logger.d("==============" + itemId + "时间间隔不满足" + lastShowTime);
                UnlockStats.logStatsEvent(this, 12);
                return false;
            }
        }

        // Get effective time ranges
        List<Pair<Integer, Integer>> timeRanges = (currentTimeSettings.ranges != null
                && currentTimeSettings.ranges.size() != 0)
                ? currentTimeSettings.ranges
                : defaultTimeSettings.ranges;

        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight: 14:05 gives 845, which lies in a range (480, 1320) since both
        // ends are inclusive. If neither level has ranges, the check fails.
        int effectiveTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // Check if current time in any range
        if (timeRanges != null) {
            for (Pair<Integer, Integer> range : timeRanges) {
                if (effectiveTime >= range.first && effectiveTime <= range.second) {
                    Logger.d("============" + itemId + " is in time");
                    return true;
                }
            }
        }

        Logger.d("============" + itemId + " is out time");
        UnlockStats.logStatsEvent(this, 13);
        return false;
    }

    /**
     * -1 disables the test; otherwise days become milliseconds, e.g. 7 gives 604,800,000. canShow
     * rejects only when both this and isNewUserProtected hold.
     */
    protected final boolean isNewUserPeriod() {
        int newUserPeriodDays = this.config.state.newUserDays;
        if (newUserPeriodDays == -1) {
            return false;
        }
        return NetworkUtils.isInNewUserPeriod(newUserPeriodDays * 86400000L);
    }

    protected final boolean isFullScreenGuide() {
        // True only for item ids above 200; such guides take a separate path in canShow, tryShow,
        // onUnlocked and recordShown.
        return itemId > 0 && itemId > 200;
    }

    /**
     * -1 disables the test; otherwise hours become milliseconds, e.g. 24 gives 86,400,000.
     */
    protected final boolean isNewUserProtected() {
        int newUserProtectedDuration = this.config.state.newUserProtectHours;
        if (newUserProtectedDuration == -1) {
            return false;
        }
        return NetworkUtils.isInProtectPeriod(newUserProtectedDuration * 3600000L);
    }

    /**
     * The callback hears success first. Global last-show, last-type and daily counters update only
     * for non-guide items that pass passesUnlockCheck, while recordShown always runs.
     */
    public final void onUnlocked() {
        dismissCallback(true);
        if (!isFullScreenGuide() && passesUnlockCheck()) {
            SceneShowStats.recordLastShowDate();
            SceneShowStats.setLastShowType(itemId);
            SceneShowStats.incrementTotalTimesPerDay();
            if (!TextUtils.isEmpty(cmsName)) {
                SceneShowStats.incrementTimesPerDay(cmsName);
            }
        }
        recordShown();
    }

    /**
     * Writes the per-item date that canShow's interval check reads, or for the guide sets the
     * one-time mark.
     */
    protected void recordShown() {
        if (isFullScreenGuide()) {
            SceneShowStats.markFullScreenOnce();
        } else {
            SceneShowStats.recordUnlockDate("scene_" + groupId + "_" + itemId);
        }
    }

    protected final void unregisterListener() {
        SceneManager.getInstance().removeListener(sceneListener);
    }

    public final void setCallback(ToggleCallback callback) {
        this.callback = callback;
    }

    /**
     * Changing groupId changes the stats key and equals, and listener events for the old id are
     * then ignored.
     */
    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * A failed check tells the callback false.
     */
    public void checkAndShow(boolean checkUserCms) {
        if (!canShow()) {
            dismissCallback(false);
            return;
        }
        tryShow();
    }
}
