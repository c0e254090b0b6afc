/*
 * Declares one accessor for objects that expose a rectangular Rect bounds.
 */
package app.core;

import android.graphics.Rect;

public interface HasBounds {
	Rect getBounds();
}
