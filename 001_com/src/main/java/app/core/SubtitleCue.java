/*
 * An immutable subtitle cue holding its text, text size and line spacing.
 */
package app.core;

import android.text.Layout;

public class SubtitleCue
{
   public final CharSequence text;
  public final float textSize;

  public final float lineSpacing;

  
  public SubtitleCue(CharSequence text){
      // Fills the int settings with Integer.MIN_VALUE and the floats with Float.MIN_VALUE, so
      // textSize and lineSpacing end up as Float.MIN_VALUE.
      this(text,(Layout.Alignment)null, Float.MIN_VALUE, -2147483648, -2147483648, Float.MIN_VALUE, -2147483648, Float.MIN_VALUE);
  }
   
   public SubtitleCue(CharSequence text, Layout.Alignment alignment, float textSize, int lineType, int lineAnchor, float lineSpacing, int positionAnchor, float width){
   super();
    this.text = text;
    this.textSize = textSize;
    this.lineSpacing = lineSpacing;
   }
}
