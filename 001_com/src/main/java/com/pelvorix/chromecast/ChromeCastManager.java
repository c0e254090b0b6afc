/*
 * Wraps one casting backend in a process-wide singleton so callers can load and initialise it,
 * scan for and select devices, and cast local or remote files. load() must succeed first, because
 * it is the only place the backend is created; until then every forwarding method does nothing and
 * returns a fallback such as null, 0, -1 or false. init() then initialises the backend once.
 * loadMedia records the current MediaInfo and playlist controller, sends the file to the device
 * with a JPEG thumbnail written to the temp directory, and picks a display bitmap. mediaPlayNext
 * advances that shared controller and casts the next item through loadMedia.
 */
package com.pelvorix.chromecast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.notification.NotificationHelper;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FileUtils;

import app.core.CastIconCache;
import app.core.ConnectionManager;
import app.core.FileIconHelper;
import app.core.PlayListController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ChromeCastManager {
    private static final String TAG = "ChromeCastManager";
    /**
     * Step used by upVolume and downVolume, so a level of 0.50 becomes 0.55 or 0.45; the result is
     * passed to setVolume without clamping.
     */
    private static final double VOLUME_INCREMENT = 0.05;
    /**
     * Scratch directory for thumbnails; getMetaData empties and recreates it on each call, and
     * clearCacheFiles deletes it.
     */
    public static final String CHROMECAST_TMP_PATH = AppConstants.ROOT_DIR + "/tmp";
    /**
     * Created eagerly, so every caller of getInstance shares the fields below.
     */
    private static final ChromeCastManager mInstance = new ChromeCastManager();
    /**
     * Stays null until load() succeeds; the null checks in the forwarding methods rely on this.
     */
    private ChromeCast mCast;
    /**
     * Set only after the backend's init result is non-negative; later init() calls then return
     * true at once.
     */
    private boolean mInit = false;
    private boolean mLoaded = false;
    /**
     * Host address of the device used by the last loadMedia, kept so that device's CastIconCache
     * entry can be dropped when a different device is used.
     */
    private String mConnectedIp = null;
    private MediaInfo mCurrentMediaInfo = null;
    private PlayListController mController = null;
    /**
     * True only when loadMedia decoded the current bitmap itself, so only such bitmaps are
     * recycled on the next load.
     */
    private boolean mBitmapOwned = false;

    public static ChromeCastManager getInstance() {
        return mInstance;
    }

    /**
     * Returns null for a null path or when no thumbnail bitmap is found; otherwise writes the
     * bitmap as a quality-80 JPEG, named from the title's base name, and returns metadata pointing
     * at that file's URI. Outer exceptions are printed and yield null.
     */
    private MediaMetaData getMetaData(String path, String title) {
        if (path == null) {
            return null;
        }
        MediaMetaData metaData = null;
        try {
            // Emptying the directory first leaves at most one thumbnail on disk; the .nomedia
            // marker keeps Android's media scanner from indexing it.
            FileUtils.deleteRecursively(new File(CHROMECAST_TMP_PATH));
            FileUtils.createFile(CHROMECAST_TMP_PATH + "/.nomedia");
            String tmpImagePath = CHROMECAST_TMP_PATH + "/" + PathUtils2.getBaseName(title) + ".jpeg";
            Bitmap bitmap = null;
            if (PathUtils2.isLocalPath(path)) {
                if (MimeUtils.isImage(path)) {
                    // Local images take the thumbnail of the controller's current item, so
                    // mController must already hold the controller being cast; loadMedia assigns
                    // it before calling here.
                    bitmap = this.mController.getCurrentItem().getThumbnail(FexApplication.getContext());
                } else if (MimeUtils.isVideo(path)) {
                    // createVideoThumbnail returns null when no frame can be extracted, which
                    // leads to the null return below.
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                }
            } else {
                // Remote files only use an icon FileIconHelper already has; a drawable that is not
                // a BitmapDrawable gives no thumbnail.
                FileObject fi = ConnectionManager.getInstance().getFileInfo(path);
                if (fi != null && FileIconHelper.hasIcon(fi)) {
                    Drawable icon = FileIconHelper.getIcon(fi);
                    if (icon instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) icon).getBitmap();
                    }
                }
            }
            if (bitmap == null) {
                return null;
            }
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(tmpImagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                metaData = new MediaMetaData();
                // metaData is created only after the stream opened and compress ran without
                // throwing.
                metaData.imageUrl = PathUtils2.toFileUri(tmpImagePath, true);
            } catch (Exception e) {
                // a failed write just yields whatever metadata was built so far
            } finally {
                // Runs even when compress throws, so the file handle is not leaked.
                FileUtils.closeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * load() checks this before creating the backend: casting is available only outside restricted
     * mode and off emulators.
     */
    public static boolean isSupport() {
        return !AppFlags.isRestricted && !CommonUtils.isEmulator();
    }

    /**
     * Listeners added before load() succeeds are dropped silently, because mCast is still null;
     * the same holds for the other add and remove methods.
     */
    public void addConnectionListener(ChromeCastConnectionListener listener) {
        if (this.mCast != null) {
            this.mCast.addConnectionListener(listener);
        }
    }

    public void addDeviceListener(CastDeviceListener listener) {
        if (this.mCast != null) {
            this.mCast.addDeviceListener(listener);
        }
    }

    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
        if (this.mCast != null) {
            this.mCast.addMediaPlayerListener(listener);
        }
    }

    public void clearCacheFiles() {
        FileUtils.deleteRecursively(new File(CHROMECAST_TMP_PATH));
    }

    /**
     * Stops scanning, then playback, then the connection, in that order; an exception silently
     * skips the remaining steps.
     */
    public void disconnect() {
        try {
            if (this.mCast != null) {
                this.mCast.stopScan();
                this.mCast.mediaStop();
                this.mCast.disconnect();
            }
        } catch (Exception e) {
        }
    }

    public void downVolume() {
        setVolume(getVolume() - VOLUME_INCREMENT);
    }

    public CastDeviceInfo getConnectedDevice() {
        try {
            if (this.mCast != null) {
                return this.mCast.getConnectedDevice();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Hides the stored info while disconnected without clearing it.
     */
    public MediaInfo getCurrentMediaInfo() {
        if (isConnected()) {
            return this.mCurrentMediaInfo;
        }
        return null;
    }

    public PlayListController getCurrentPlayListController() {
        return this.mController;
    }

    public List<CastDeviceInfo> getDevices() {
        try {
            if (this.mCast != null) {
                return this.mCast.getDevices();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * getMediaPlayerState returns 0 when mCast is null, so mCast is dereferenced here only when
     * the state came from the backend.
     */
    public int getMediaIdleReason() {
        if (getMediaPlayerState() == 1) {
            return this.mCast.getIdleReason();
        }
        return 0;
    }

    public int getMediaPlayerState() {
        try {
            if (this.mCast != null) {
                return this.mCast.getMediaPlayerState();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * -1 means no duration is known: nothing is loaded or the backend threw;
     * getMediaStreamPosition uses the same fallback.
     */
    public long getMediaStreamDuration() {
        try {
            if (this.mCast != null) {
                return this.mCast.getMediaStreamDuration();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public long getMediaStreamPosition() {
        try {
            if (this.mCast != null) {
                return this.mCast.getMediaStreamPosition();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public double getVolume() {
        try {
            if (this.mCast != null) {
                return this.mCast.getVolume();
            }
        } catch (Exception e) {
        }
        return 0.0d;
    }

    /**
     * Returns false when load() has not created the backend. A result of -1 and any other negative
     * result show different toasts and leave mInit false, so a later call tries again.
     */
    public boolean init() {
        try {
            if (this.mInit) {
                return true;
            }
            if (this.mCast != null) {
                System.currentTimeMillis();
                int res = this.mCast.init();
                if (res == -1) {
                    ToastUtils.show(FexApplication.getContext(), 2131821074, Toast.LENGTH_LONG);
                    return false;
                }
                if (res < 0) {
                    ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
                    return false;
                }
                this.mInit = true;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isConnected() {
        try {
            if (this.mCast != null) {
                return this.mCast.isConnected();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isConnecting() {
        try {
            if (this.mCast != null) {
                return this.mCast.isConnecting();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isInited() {
        return this.mInit;
    }

    public boolean isLoaded() {
        return this.mLoaded;
    }

    /**
     * Returns false when casting is unsupported or the constructor throws, leaving mLoaded false
     * so load() can be retried.
     */
    public boolean load() {
        if (this.mLoaded) {
            return true;
        }
        try {
            if (isSupport()) {
                System.currentTimeMillis();
                this.mCast = new ChromeCastImpl(FexApplication.getContext());
                this.mLoaded = true;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing while not connected. Otherwise it tracks the device, replaces the current
     * MediaInfo, sends the media with thumbnail metadata, and chooses the bitmap kept in
     * MediaInfo.
     */
    public void loadMedia(String path, String url, String title, String mimeType, PlayListController controller) {
        try {
            if (!this.mCast.isConnected()) {
            } else {
                NotificationHelper.getInstance().dismiss();
                if (this.mCast != null) {
                    CastDeviceInfo castDeviceInfo = getConnectedDevice();
                    String connectIp = castDeviceInfo.getIpAddress().getHostAddress();
                    // The old device's cached icon is removed only when both addresses are known
                    // and differ, ignoring case.
                    if (!(this.mConnectedIp == null || connectIp == null || this.mConnectedIp.equalsIgnoreCase(connectIp))) {
                        CastIconCache.remove(this.mConnectedIp);
                    }
                    this.mConnectedIp = connectIp;
                    // The previous bitmap is recycled before being replaced, but only when it was
                    // decoded here; an icon owned by FileIconHelper is left untouched.
                    if (!(this.mCurrentMediaInfo == null || this.mCurrentMediaInfo.bitmap == null) && this.mBitmapOwned) {
                        this.mCurrentMediaInfo.bitmap.recycle();
                    }
                    this.mCurrentMediaInfo = new MediaInfo();
                    // Reset before a new bitmap is chosen, so a borrowed icon is never treated as
                    // owned.
                    this.mBitmapOwned = false;
                    this.mCurrentMediaInfo.name = title;
                    this.mCurrentMediaInfo.url = url;
                    this.mCurrentMediaInfo.mimeType = mimeType;
                    this.mCurrentMediaInfo.oriPath = path;
                    if (PathUtils2.isLocalPath(path) && !path.startsWith("file")) {
                        this.mCurrentMediaInfo.oriPath = Uri.fromFile(new File(path)).toString();
                    }
                    // Assigned before getMetaData runs, because that method reads the controller's
                    // current item for local images.
                    this.mController = controller;
                    this.mCast.loadMedia(url, title, mimeType, getMetaData(path, title));
                    FileObject fi = FileSystemManager.getInstance().getFileObject(path);
                    CastIconCache.put(this.mConnectedIp, fi);
                    // With no file object or no icon, a bundled placeholder is decoded for video
                    // or image paths, other types get null, and a decoded bitmap is marked owned
                    // so the next load recycles it.
                    if (fi == null || !FileIconHelper.hasIcon(fi)) {
                        Bitmap bitmap = null;
                        if (MimeUtils.isVideo(path)) {
                            bitmap = BitmapFactory.decodeResource(FexApplication.getContext().getResources(), 2131230915);
                        } else if (MimeUtils.isImage(path)) {
                            bitmap = BitmapFactory.decodeResource(FexApplication.getContext().getResources(), 2131232617);
                        }
                        this.mCurrentMediaInfo.bitmap = bitmap;
                        this.mBitmapOwned = bitmap != null;
                        return;
                    }
                    // This bitmap belongs to the icon, so mBitmapOwned stays false and it is never
                    // recycled here.
                    Drawable icon = FileIconHelper.getIcon(fi);
                    if (icon instanceof BitmapDrawable) {
                        this.mCurrentMediaInfo.bitmap = ((BitmapDrawable) icon).getBitmap();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above shows the generic error toast.
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    public void mediaPause() {
        try {
            if (this.mCast != null) {
                this.mCast.mediaPause();
            }
        } catch (Exception e) {
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    public void mediaPlay() {
        try {
            if (this.mCast != null) {
                this.mCast.mediaPlay();
            }
        } catch (Exception e) {
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    /**
     * Does nothing without a controller or a next item. Otherwise it moves the controller forward
     * by one and casts that item, using its file URI as url, its file name as title and the MIME
     * type derived from the name.
     */
    public void mediaPlayNext() {
        try {
            if (this.mController == null) {
            } else if (!this.mController.hasNext()) {
            } else {
                // Moving first makes getCurrentItem, and getMetaData's local image thumbnail,
                // refer to the next item.
                this.mController.moveBy(1);
                String oridPath = this.mController.getCurrentItem().path;
                // Playback is stopped only when the state is neither 0 nor 1.
                if (!(getMediaPlayerState() == 1 || getMediaPlayerState() == 0)) {
                    mediaStop();
                }
                String path = PathUtils2.toFileUri(oridPath, true);
                loadMedia(oridPath, path, PathUtils2.getFileName(oridPath), MimeUtils.getMimeType(PathUtils2.getFileName(oridPath)), this.mController);
            }
        } catch (Exception e) {
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    public void mediaSeek(long seekTime) {
        try {
            if (this.mCast != null) {
                this.mCast.mediaSeek(seekTime);
            }
        } catch (Exception e) {
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    public void mediaStop() {
        try {
            if (this.mCast != null) {
                this.mCast.mediaStop();
            }
        } catch (Exception e) {
            ToastUtils.show(FexApplication.getContext(), 2131822554, Toast.LENGTH_LONG);
        }
    }

    public void removeConnectionListener(ChromeCastConnectionListener listener) {
        if (this.mCast != null) {
            this.mCast.removeConnectionListener(listener);
        }
    }

    public void removeDeviceListener(CastDeviceListener listener) {
        if (this.mCast != null) {
            this.mCast.removeDeviceListener(listener);
        }
    }

    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
        if (this.mCast != null) {
            this.mCast.removeMediaPlayerListener(listener);
        }
    }

    /**
     * Selection failures are swallowed; callers see no error.
     */
    public void selectDevice(CastDeviceInfo deviceInfo) {
        try {
            if (this.mCast != null) {
                this.mCast.selectDevice(deviceInfo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a boxed Double, so the double arithmetic in upVolume and downVolume is autoboxed; a
     * null argument throws inside the try and is ignored.
     */
    public void setVolume(Double volume) {
        try {
            if (this.mCast != null) {
                this.mCast.setVolume(volume.doubleValue());
            }
        } catch (Exception e) {
        }
    }

    public void startScan() {
        try {
            if (this.mCast != null) {
                this.mCast.startScan();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike startScan, failures here are printed rather than ignored silently.
     */
    public void stopScan() {
        try {
            if (this.mCast != null) {
                this.mCast.stopScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getVolume returns 0 when nothing is loaded, but setVolume then does nothing, so no volume is
     * sent.
     */
    public void upVolume() {
        setVolume(getVolume() + VOLUME_INCREMENT);
    }

    /**
     * Holder for what loadMedia last cast: url is what was sent to the device, oriPath is the
     * source path (as a file URI for plain local paths), and bitmap is the display image, owned or
     * borrowed according to mBitmapOwned.
     */
    public static class MediaInfo {
        public Bitmap bitmap;
        public String mimeType;
        public String name;
        public String oriPath;
        public String url;
    }
}
