/*
 * Pairs a loaded Typeface with its font name, as handed to the picker listener.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.font;

import android.graphics.Typeface;

public class TypefaceWrapper {
    public Typeface typeface;
    public String name;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TypefaceWrapper) {
            TypefaceWrapper wrapper = (TypefaceWrapper) obj;
            if (wrapper == null) {
                return false;
            }

            // Equality depends only on the typeface, so two wrappers with null typefaces are equal
            // whatever their names.
            if (typeface != null) {
                return typeface.equals(wrapper.typeface);
            } else {
                return wrapper.typeface == null;
            }
        }
        return super.equals(obj);
    }
}
