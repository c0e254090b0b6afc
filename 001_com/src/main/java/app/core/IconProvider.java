package app.core;

import android.graphics.drawable.Drawable;

import com.pelvorix.fs.FileInfo2;

/**
 * Supplies file icons keyed by type strings listed in getSupportedTypes.
 */
public interface IconProvider {
    String[] getSupportedTypes();

    boolean hasIcon(FileInfo2 fileinfo);

    Drawable getIcon(FileInfo2 fileinfo, String type);

    Drawable getDefaultIcon(FileInfo2 fileinfo);
}
