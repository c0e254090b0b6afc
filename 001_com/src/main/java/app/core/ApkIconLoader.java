/*
 * Produces APK thumbnails for a ThumbnailCache. It reads the archive's package info from the
 * file's display path, loads the app icon, turns it into a bitmap and scales it to the shared icon
 * size. Results are cached as PNG in an ".apps" subdirectory, and only for paths that PathUtils2
 * treats as cacheable.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.util.AppIconUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

public class ApkIconLoader extends ThumbnailCache {

	public ApkIconLoader(Context context) {
		super(context);
	}
	
	
	@Override
	public String[] getSupportedTypes() {
		return new String[]{"65536"};
	}

	@Override
	protected Bitmap loadThumbnail(FileObject file) {
		String filePath = file.getDisplayPath();
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		PackageInfo info = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_UNINSTALLED_PACKAGES);
		Drawable icon = null;
		Bitmap bitmap = null;

		if (info != null) {
			appInfo = info.applicationInfo;
			// getApplicationIcon resolves the icon resource through these paths, so they must
			// point at the archive itself for an APK that is not installed.
			appInfo.sourceDir = filePath;
			appInfo.publicSourceDir = filePath;
			icon = packageManager.getApplicationIcon(appInfo);
			bitmap = AppIconUtils.drawableToBitmap(icon);
		}

		// Fallback when the archive yields no icon: an ApkFileEntry carries its own
		// ApplicationInfo, but only a BitmapDrawable icon produces a bitmap here, and any other
		// drawable leaves bitmap null.
		if (icon == null && file instanceof ApkFileEntry) {
			ApkFileEntry apkFile = (ApkFileEntry)file;
			appInfo = apkFile.getAppInfo();
			icon = appInfo.loadIcon(packageManager);
			if (icon instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) icon).getBitmap();
			}
		}

		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// 根据图标大小规格调整图标
			int newSize = FileIconHelper.getIconSize();
			// The scale comes from the width alone and is applied to both axes, so the aspect
			// ratio is kept. For example, a 192-pixel icon with a target of 96 gets scale 0.5 and
			// becomes 96×96. A bitmap already at the target width is returned unscaled.
			if (newSize != width) {
				float scale = newSize / (float)bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		}
		return bitmap;
	}

	@Override
	protected String getCacheDirectory() {
		// Prefers ".apps" under the cache's own directory, created with the flag true; if that
		// returns null, it falls back to ".apps" under the context's cache dir with the flag
		// false.
		String dir = PathUtils2.getSubDirectory(getCacheDir(), ".apps", true);
		if (dir == null) {
			return PathUtils2.getSubDirectory(context.getCacheDir(), ".apps", false);
		}
		return dir;
	}

	@Override
	protected Bitmap.CompressFormat getCompressFormat(FileObject file) {
		return Bitmap.CompressFormat.PNG;
	}

	@Override
	protected boolean isCacheable(FileObject file) {
		return PathUtils2.isCacheablePath(file.getDisplayPath());
	}

}
