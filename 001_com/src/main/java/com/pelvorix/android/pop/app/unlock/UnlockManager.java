/*
 * Drives feature unlocking: callers build an UnlockRequest with its chained setters and pass it to
 * requestUnlock, which by mode wraps a click listener, shows an unlock dialog or posts a
 * notification. When the lock is missing, disabled or already open, it falls back to SceneManager
 * listeners instead. init restores stored results for the fixed id table, registers a LockItem for
 * any id the repository lacks, and opens locks whose stored string names an existing file. Every
 * unlock goes through notifyListeners, which clears the lock, updates the shared UnlockResultStore
 * and tells weakly held UnlockListeners.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.Logger;

import app.core.LockItem;
import app.core.LockRepository;
import app.core.SceneManager;
import app.core.SceneShowHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnlockManager {

    /**
     * Builder-style request; every setter except setPassThrough returns the request so calls can
     * be chained. scene is only read, and only when non-null, as a prebuilt dialog or
     * notification.
     */
    public static class UnlockRequest<T> {
        protected Context context;
        /**
         * Only 2 and 3 can lead to notifications; any value other than 1 to 4 passes through
         * showUnlockNotification and ends in showUnlockDialog.
         */
        protected int mode = 1;
        protected T payload;
        protected String lockId;
        protected String from;
        protected TraceRoute route;
        /**
         * actionType and sceneType go to SceneManager on fallback and onto the shown scene; both
         * must be positive for a fallback or a notification to happen.
         */
        protected int actionType = 0;
        protected int sceneType = 0;
        protected boolean showLater = false;
        protected InfoShowScene scene;
        /**
         * When true, the wrapped click listener also runs the caller's listener after showing the
         * dialog.
         */
        protected boolean passThrough;

        public UnlockRequest<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        public UnlockRequest<T> setPayload(T payload) {
            this.payload = payload;
            return this;
        }

        public UnlockRequest<T> setLockId(String lockId) {
            this.lockId = lockId;
            return this;
        }

        public UnlockRequest<T> setFrom(String from) {
            this.from = from;
            return this;
        }

        public UnlockRequest<T> setRoute(TraceRoute route) {
            this.route = route;
            return this;
        }

        public UnlockRequest<T> setActionType(int type) {
            this.actionType = type;
            return this;
        }

        public UnlockRequest<T> setSceneType(int type) {
            this.sceneType = type;
            return this;
        }

        public UnlockRequest<T> setShowLater(boolean showLater) {
            this.showLater = showLater;
            return this;
        }

        public UnlockRequest<T> setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public void setPassThrough(boolean passThrough) {
            this.passThrough = passThrough;
        }
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UnlockManager instance;

    /**
     * Ids restored and registered by init.
     */
    private static final String[] lockIds = {
            "lock_test",
            "lock_realtimemonitor",
            "lock_nomedia",
            "lock_theme",
            "lock_book_ebook",
            "lock_video_appcatalog",
            "lock_image_appcatalog",
            "lock_image_dcim",
            "lock_image_pictures",
            "lock_image_screenshots",
            "lock_SMB2",
            "lock_summer_theme",
            "lock_dawn_theme"};

    /**
     * Weak references so registering does not keep a listener alive; cleared entries are dropped
     * in notifyListeners. The copy-on-write list lets entries be removed while iterating, since
     * its iterator walks a snapshot.
     */
    private List<WeakReference<UnlockListener>> listeners = new CopyOnWriteArrayList<>();

    private UnlockResultStore lockStore = new UnlockResultStore();

    /**
     * Source tag for the event logged in notifyListeners; overwritten with the from value of each
     * dialog shown, so an unlock is attributed to the last dialog shown.
     */
    private String reportSource = "unlockEventReportFromInit";

    private UnlockManager() {
    }

    /**
     * Lets SceneManager listeners continue the requested scene action without any unlock UI.
     */
    private void fallbackUnlock(int targetSceneType, int targetActionType) {
        SceneManager.getInstance().notifyListeners(targetSceneType, targetActionType, false);
    }

    /**
     * Fires only when both types are positive; a request with either at 0 ends silently.
     */
    private void directUnlock(UnlockRequest request) {
        if (request.actionType > 0 && request.sceneType > 0) {
            fallbackUnlock(request.sceneType, request.actionType);
        }
    }

    /**
     * Returns null when context or lockId is missing; mode 1 returns the possibly wrapped
     * listener, other modes return the payload unchanged. Example: mode 4 with an unlocked lock
     * returns the payload and only triggers the SceneManager fallback.
     */
    @Nullable
    public <T> T requestUnlock(UnlockRequest<T> request) {
        if (request.context == null || TextUtils.isEmpty(request.lockId)) {
            return null;
        }

        // mode 1 wraps a click listener, mode 4 shows a dialog, other modes may show a notification
        if (request.mode == 1) {
            return wrapClickListener(request);
        } else if (request.mode == 4) {
            showDialogOnly(request);
        } else {
            showUnlockNotification(request);
        }
        return request.payload;
    }

    /**
     * The dialog shows only while the lock exists, is enabled and is still locked; checkRemote
     * with false is true exactly when the lock is enabled and unlocked.
     */
    private void showDialogOnly(UnlockRequest request) {
        LockItem lock = UnlockUtils.findLock(request.lockId);

        if (lock == null || !lock.isEnabled()) {
            directUnlock(request);
            return;
        }

        if (UnlockUtils.checkRemote(lock, false)) {
            directUnlock(request);
            return;
        }

        showUnlockDialog(request, request.sceneType, request.actionType);
    }

    /**
     * Records the dialog's source tag before showing it so a later unlock is logged against it.
     */
    private void showUnlockDialog(UnlockRequest request, int targetSceneType, int targetActionType) {
        InfoUnlockDialog infoUnlockDialog = createDialog(request, targetSceneType, targetActionType);
        if (infoUnlockDialog == null) {
            fallbackUnlock(targetSceneType, targetActionType);
            return;
        }

        reportSource = infoUnlockDialog.from;
        SceneShowHelper.showDialog(request.context, infoUnlockDialog);
    }

    /**
     * With both target types positive and a prebuilt scene, reuses that scene (it must be an
     * InfoUnlockDialog for the cast) and only overwrites request fields. Otherwise builds a fresh
     * dialog, copies the scene into it if present and fills default content for the lock id.
     * Click-wrapped dialogs pass 0, 0 and so take the fresh path.
     */
    private InfoUnlockDialog createDialog(UnlockRequest request, int targetSceneType, int targetActionType) {
        if (targetSceneType > 0 && targetActionType > 0) {
            if (request.scene != null) {
                InfoUnlockDialog dialog = (InfoUnlockDialog) request.scene;
                dialog.from = request.from;
                dialog.lock_Id = request.lockId;
                dialog.mRoute = request.route;
                dialog.isShowLater = request.showLater;
                dialog.sceneType = targetSceneType;
                dialog.sceneActionType = targetActionType;
                return dialog;
            }
        }

        InfoUnlockDialog dialog = new InfoUnlockDialog();
        if (request.scene != null) {
            dialog.copy(request.scene);
        }
        dialog.from = request.from;
        UnlockCardFactory.fillDialogDefaults(dialog, request.lockId);
        // Values assigned from here on take precedence over any set by fillDialogDefaults.
        dialog.dialogStyle = 4;
        dialog.lock_Id = request.lockId;
        dialog.mRoute = request.route;
        dialog.isShowLater = request.showLater;
        dialog.sceneType = targetSceneType;
        dialog.sceneActionType = targetActionType;
        return dialog;
    }

    /**
     * Returns null for a null payload, and the original payload when the lock is already unlocked
     * or the payload is not a click listener. A missing lock makes checkRemote false, so the
     * listener is still wrapped.
     */
    private <T> T wrapClickListener(UnlockRequest<T> request) {
        if (request.payload == null) {
            return null;
        }

        LockItem lock = UnlockUtils.findLock(request.lockId);
        if (UnlockUtils.checkRemote(lock, false)) {
            return request.payload;
        }

        if (request.payload instanceof View.OnClickListener) {
            return (T) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click, then shows a dialog with target types 0, 0, so createDialog
                    // builds a new one instead of reusing request.scene as is.
                    UnlockStats.logNavigationClick(request.lockId, "click", request.from);
                    showUnlockDialog(request, 0, 0);

                    // The caller's listener runs only with passThrough set; otherwise the click
                    // only opens the unlock dialog.
                    if (request.passThrough) {
                        ((View.OnClickListener) request.payload).onClick(v);
                    }
                }
            };
        }
        return request.payload;
    }

    /**
     * Same gate as showDialogOnly: a missing, disabled or already unlocked lock falls back
     * directly.
     */
    private void showUnlockNotification(UnlockRequest request) {
        LockItem lock = UnlockUtils.findLock(request.lockId);
        if (lock == null || !lock.isEnabled()) {
            directUnlock(request);
            return;
        }

        if (UnlockUtils.checkRemote(lock, false)) {
            directUnlock(request);
            return;
        }

        // mode 2 shows a plain notification, mode 3 a heads-up one
        boolean plainNotification = request.mode == 2;
        boolean headUpNotification = request.mode == 3;
        if (headUpNotification || plainNotification) {
            // Modes 2 and 3 with either type at 0 show nothing and do not fall back.
            if (request.actionType > 0 && request.sceneType > 0) {
                InfoUnlockNotification unlockNotification = createNotification(request);
                if (unlockNotification == null) {
                    directUnlock(request);
                    return;
                }
                // These fields are written even onto a reused request.scene, overriding its own
                // values.
                unlockNotification.lockId = request.lockId;
                unlockNotification.sceneType = request.sceneType;
                unlockNotification.sceneActionType = request.actionType;
                unlockNotification.from = request.from;
                unlockNotification.isHeadUp = headUpNotification;
                unlockNotification.notificationStyle = 1;
                SceneShowHelper.showNotification(FexApplication.getInstance(), unlockNotification);
            }
        } else {
            showUnlockDialog(request, request.sceneType, request.actionType);
        }
    }

    /**
     * Reuses request.scene as is (cast to InfoUnlockNotification) when both types are positive;
     * the only caller has already checked that, so any non-null scene is reused. Otherwise fills a
     * new notification with defaults for the lock id.
     */
    private InfoUnlockNotification createNotification(UnlockRequest request) {
        if (request.sceneType > 0 && request.actionType > 0 && request.scene != null) {
            return (InfoUnlockNotification) request.scene;
        }
        InfoUnlockNotification notification = new InfoUnlockNotification();
        if (request.scene != null) {
            notification.copy(request.scene);
        }
        UnlockCardFactory.fillNotificationDefaults(notification, request.lockId);
        return notification;
    }

    /**
     * The second null check inside the lock stops two threads from each creating an instance.
     */
    public static UnlockManager getInstance() {
        if (instance == null) {
            synchronized (UnlockManager.class) {
                if (instance == null) {
                    instance = new UnlockManager();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * Called from notifyListeners with the id of a lock that was just cleared; the id is passed
     * even when empty.
     */
    public interface UnlockListener {
        void onLockChanged(String lockId);
    }

    /**
     * For a still locked lock, a stored string naming an existing file unlocks it and enables the
     * matching setting; otherwise the string and id go to cacheResult, whose entries removeLock
     * later resolves to a lock.
     */
    private void applyLockState(LockItem lock, String lockId) {
        if (lock == null) {
            return;
        }

        if (lock.isLocked()) {
            String path = lockStore.getStoredString(lockId);
            if (UnlockUtils.isValidPath(path)) {
                notifyListeners(lock);
                if (lock.getId().equals("lock_realtimemonitor")) {
                    AppSettings.getInstance().setRealtimeMonitorEnabled(true);
                } else if (lock.getId().equals("lock_nomedia")) {
                    AppSettings.getInstance().setNoMediaEnabled(true);
                }
            } else {
                lockStore.cacheResult(path, lockId);
            }
        }
    }

    /**
     * Turns a pending flag set by UnlockUtils.showUnlockPrompt into the enabled setting, for the
     * two locks that have one; other ids are ignored.
     */
    private void refreshLockSetting(LockItem lock) {
        if (lock != null) {
            if (lock.getId().equals("lock_realtimemonitor")) {
                if (AppSettings.getInstance().isRealtimeMonitorPending()) {
                    AppSettings.getInstance().setRealtimeMonitorEnabled(true);
                }
            } else if (lock.getId().equals("lock_nomedia")) {
                if (AppSettings.getInstance().isNoMediaPending()) {
                    AppSettings.getInstance().setNoMediaEnabled(true);
                }
            }
        }
    }

    /**
     * Duplicates are not checked, so adding a listener twice notifies it twice.
     */
    public synchronized void addListener(UnlockListener listener) {
        WeakReference<UnlockListener> weakReference = new WeakReference<>(listener);
        listeners.add(weakReference);
    }

    public synchronized UnlockResultStore getLockStore() {
        return lockStore;
    }

    public void init() {
        Logger.d("=======================unlock init=========================");
        // Restoring first lets applyLockState read stored strings for every id in the table.
        lockStore.restoreResults(lockIds);
        for (String lockId : lockIds) {
            if (UnlockUtils.findLock(lockId) == null) {
                LockRepository.getInstance().addLock(new LockItem(lockId, null));
            }
            // Looked up again so a newly added item is the one refreshed and applied.
            LockItem lock = UnlockUtils.findLock(lockId);
            refreshLockSetting(lock);
            applyLockState(lock, lockId);
        }
    }

    /**
     * op is a cache key whose cached value is a lock id; without a cached entry nothing happens.
     */
    public void removeLock(String op) {
        if (lockStore.hasCachedResult(op)) {
            LockItem mLock = UnlockUtils.findLock(lockStore.getCachedResult(op));
            notifyListeners(mLock);
            UnlockUtils.showUnlockPrompt(mLock);
        }
    }

    /**
     * Clears the lock, resets and saves its stored result, logs the unlock with reportSource, then
     * calls every live listener; a listener that throws does not stop the rest.
     */
    private void notifyListeners(LockItem lock) {
        if (lock == null) {
            return;
        }

        lock.setLocked(false);
        String lockId = lock.getId();
        if (!TextUtils.isEmpty(lockId)) {
            lockStore.onReset(lockId);
            String path = lockStore.getStoredString(lockId);

            if (TextUtils.isEmpty(path)) {
                lockStore.removeStoredValue(path);
            }

            lockStore.removeCachedResult(lockId);
            lockStore.saveResult(lockId);

            UnlockStats.logFeatureEvent(lockId, reportSource, "download");
        }

        if (listeners != null) {
            // Iterates a snapshot, so removing cleared references here does not disturb the loop.
            for (WeakReference<UnlockListener> weakRef : listeners) {
                try {
                    UnlockListener listener = weakRef.get();
                    if (listener != null) {
                        listener.onLockChanged(lockId);
                    } else {
                        listeners.remove(weakRef);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops at the first match, so a listener added twice needs two calls.
     */
    public synchronized void removeListener(UnlockListener listener) {
        try {
            for (WeakReference<UnlockListener> weakRef : listeners) {
                UnlockListener l = weakRef.get();
                if (l != null && l.equals(listener)) {
                    listeners.remove(weakRef);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies pending flags for both locks, such as those set by showUnlockPrompt.
     */
    public void refreshSettings() {
        refreshLockSetting(UnlockUtils.findLock("lock_realtimemonitor"));
        LockItem lockItem = UnlockUtils.findLock("lock_nomedia");
        refreshLockSetting(lockItem);
    }
}
