package app.core;

import android.graphics.Typeface;

/**
 * A caption drawn into the video: its text and how it looks. With relativeSize the text size is
 * a fraction of the output width.
 */
public class TextSource {
    public String text;
    public int textColor;
    public float textSize;
    public boolean relativeSize;
    public Typeface typeface;
    public boolean shadow;
    public float shadowRadius;
}
