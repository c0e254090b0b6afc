/*
 * Holds the text styling of one style entry: font family, colours, size with its unit, alignment,
 * and on/off flags for bold, italic, underline and line-through. The flags are shorts where -1
 * means unset, so chain can fill unset attributes from a parent without overriding ones set here.
 * Colours use separate has-flags because any int, 0 included, is a valid colour. Setters return
 * this so calls can be chained.
 */
package app.core;

import android.text.Layout;

final class TtmlStyle {

    /**
     * Marks an attribute as not set. getStyleFlags also returns it when neither bold nor italic is
     * set.
     */
    private static final short UNSPECIFIED = -1;

    private String fontFamily;

    private int fontColor;
    private boolean hasFontColor;

    private int backgroundColor;
    private boolean hasBackgroundColor;

    private float fontSize;

    private String id;

    private TtmlStyle inheritableStyle;

    private Layout.Alignment textAlignment;

    private short linethrough = UNSPECIFIED;
    private short underline = UNSPECIFIED;
    private short bold = UNSPECIFIED;
    private short italic = UNSPECIFIED;
    private short fontSizeUnit = UNSPECIFIED;

    /**
     * Copies each attribute from style only where this one is unset, so the nearer style wins.
     * Font size travels with its unit and is taken only when the unit is unset. Background colour
     * is copied only when chaining is true, and a null style changes nothing.
     */
    @SuppressWarnings("SameParameterValue")
    private TtmlStyle mergeFrom(TtmlStyle style, boolean chaining) {
      if (style != null) {
        if (!hasFontColor && style.hasFontColor) {
          setFontColor(style.fontColor);
        }
        if (bold == -1) {
          bold = style.bold;
        }
        if (italic == -1) {
          italic = style.italic;
        }
        if (fontFamily == null) {
          fontFamily = style.fontFamily;
        }
        if (linethrough == -1) {
          linethrough = style.linethrough;
        }
        if (underline == -1) {
          underline = style.underline;
        }
        if (textAlignment == null) {
          textAlignment = style.textAlignment;
        }
        if (fontSizeUnit == -1) {
          fontSizeUnit = style.fontSizeUnit;
          fontSize = style.fontSize;
        }

        if (chaining && !hasBackgroundColor && style.hasBackgroundColor) {
          setBackgroundColor(style.backgroundColor);
        }
      }
      return this;
    }

    /**
     * Inherits every attribute not set on this style from the parent, background color included.
     *
     * @param parent  the parent style
     * @return this style
     */
    public TtmlStyle chain(TtmlStyle parent) {
        mergeFrom(parent, true);
        return this;
    }

    public int getBackgroundColor() {
      return backgroundColor;
    }

    public int getFontColor() {
      return fontColor;
    }

    public String getFontFamily() {
      return fontFamily;
    }

    /**
     * Meaningful only together with getFontSizeUnit; mergeFrom copies the two as a pair.
     */
    public float getFontSize() {
      return fontSize;
    }

    public short getFontSizeUnit() {
      return fontSizeUnit;
    }

    public String getId() {
      return id;
    }

    /**
     * Combines bold (1) and italic (2) into one value from 0 to 3, or -1 when both are unset.
     * Example: bold set true with italic unset gives 1; both true give 3; bold false with italic
     * true gives 2.
     */
    public short getStyleFlags() {
      if (bold == UNSPECIFIED && italic == UNSPECIFIED) {
        return UNSPECIFIED;
      }
      short flag = 0;
      if (bold != UNSPECIFIED) {
        flag += bold;
      }
      if (italic != UNSPECIFIED) {
        flag += italic;
      }
      return flag;
    }

    public Layout.Alignment getTextAlignment() {
      return textAlignment;
    }

    public boolean hasBackground() {
      return hasBackgroundColor;
    }

    public boolean hasFontColorFlag() {
      return hasFontColor;
    }

    /**
     * Unset (-1) and explicitly off (0) both read as false.
     */
    public boolean isLinethrough() {
      return linethrough == 1;
    }

    public boolean isUnderline() {
      return underline == 1;
    }

    public TtmlStyle setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
      this.hasBackgroundColor = true;
      return this;
    }

    /**
     * Stored as 1 or 0, the bold value that getStyleFlags adds.
     */
    public TtmlStyle setBold(boolean bold) {
      com.google.android.exoplayer.util.b.d(inheritableStyle == null);
      this.bold = bold ? (short) 1 : (short) 0;
      return this;
    }

    /**
     * Setting hasFontColor makes mergeFrom treat the colour as set even when it is 0.
     */
    public TtmlStyle setFontColor(int color) {
        com.google.android.exoplayer.util.b.d(inheritableStyle == null);
        fontColor = color;
        hasFontColor = true;
        return this;
    }

    public TtmlStyle setFontFamily(String fontFamily) {
      com.google.android.exoplayer.util.b.d(inheritableStyle == null);
      this.fontFamily = fontFamily;
      return this;
    }

    @SuppressWarnings("unused")
    public TtmlStyle setFontSize(float fontSize) {
      this.fontSize = fontSize;
      return this;
    }

    /**
     * The unit decides whether mergeFrom treats the size as set. A size set without a unit can
     * still be replaced by a parent's size.
     */
    public TtmlStyle setFontSizeUnit(short unit) {
        this.fontSizeUnit = unit;
      return this;
    }

    public TtmlStyle setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Italic is stored as 2 rather than 1, so its bit does not collide with bold's in
     * getStyleFlags.
     */
    public TtmlStyle setItalic(boolean italic) {
      com.google.android.exoplayer.util.b.d(inheritableStyle == null);
      this.italic = italic ? (short) 2 : (short) 0;
      return this;
    }

    public TtmlStyle setLinethrough(boolean linethrough) {
      com.google.android.exoplayer.util.b.d(inheritableStyle == null);
      this.linethrough = linethrough ? (short) 1 : (short) 0;
      return this;
    }

    public TtmlStyle setTextAlignment(Layout.Alignment alignment) {
      this.textAlignment = alignment;
      return this;
    }

    public TtmlStyle setUnderline(boolean underline) {
      com.google.android.exoplayer.util.b.d(inheritableStyle == null);
      this.underline = underline ? (short) 1 : (short) 0;
      return this;
    }

  }
