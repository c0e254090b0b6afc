/*
 * Supplies file icons: the types it handles, whether a file has one, a typed icon, and a fallback.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.pelvorix.fs.FileObject;

public interface IconProvider {
    String[] getSupportedTypes();

    boolean hasIcon(FileObject fileinfo);

    Drawable getIcon(FileObject fileinfo, String type);

    Drawable getDefaultIcon(FileObject fileinfo);
}
