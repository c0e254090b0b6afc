/*
 * Models one text element of a layout: name, font, position frame, text style, ordering key,
 * content and a deletion flag. Elements sort by order and compare equal on every field except
 * isDeleted. The copy constructor deep-copies them, so a copy's frame and style are separate
 * objects from the source's.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class TextElement implements Comparable<TextElement> {
    public String name;
    public String fontName;
    public Frame frame;
    public TextStyle text;
    public int order;
    public String content = "";

    public boolean isDeleted = false;  // 用于表示文本元素是否已被删除

    /**
     * Ascending by order; equal orders give 0, so a stable sort such as Collections.sort keeps
     * those elements in their existing relative order.
     */
    @Override
    public int compareTo(@NonNull TextElement o) {
        int otherOrder = o.order;
        if (order == otherOrder) {
            return 0;
        }
        return order > otherOrder ? 1 : -1;
    }

    /**
     * Requires this element's frame and text to be non-null, as both are dereferenced directly;
     * isDeleted is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TextElement)) {
            return false;
        }

        TextElement rObj = (TextElement)obj;

        return TextUtils.equals(name,  rObj.name) &&
                TextUtils.equals(fontName, rObj.fontName) &&
                frame.equals(rObj.frame) &&
                text.equals(rObj.text) &&
                order == rObj.order &&
                TextUtils.equals(content, rObj.content);
    }

    /**
     * A null source leaves every field at its default. Frame and text are copied field by field
     * into new objects and stay null when the source's are.
     */
    public TextElement(TextElement o) {
        if (o != null) {
            name = o.name;
            fontName = o.fontName;
            order = o.order;
            content = o.content;
            isDeleted = o.isDeleted;
            if (o.frame != null) {
                frame = new Frame();
                frame.width = o.frame.width;
                frame.top = o.frame.top;
                frame.left = o.frame.left;
            }
            if (o.text != null) {
                text = new TextStyle();
                text.gravity = o.text.gravity;
                text.size = o.text.size;
                text.color = o.text.color;
                text.lineSpacing = o.text.lineSpacing;
            }
        }
    }

    /**
     * Calls toString on frame and text, so both must be non-null.
     */
    @Override
    public String toString() {
        return "name:" + name + " fontName:" + fontName +
                " frame:" + frame.toString() + " text:" + text.toString() + " order:" + order + " content:" + content
                + " isDeleted:" + isDeleted;
    }

    public TextElement() {

    }

    /**
     * Position and width of the element; equals compares the three floats exactly.
     */
    public static class Frame {
        public float top;
        public float left;
        public float width;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof Frame)) {
                return false;
            }

            Frame rObj = (Frame)obj;

            return width == rObj.width &&
                    top == rObj.top &&
                    left == rObj.left;
        }

        @Override
        public String toString() {
            return "width:" + width + " top:" + top + " left:" + left;
        }
    }

    /**
     * Alignment, font size, color string and line spacing; color is compared with the
     * null-tolerant TextUtils.equals.
     */
    public static class TextStyle {
        public int gravity;
        public float size;
        public String color;
        public float lineSpacing;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof TextStyle)) {
                return false;
            }

            TextStyle rObj = (TextStyle)obj;

            return gravity == rObj.gravity &&
                    size == rObj.size &&
                    lineSpacing == rObj.lineSpacing &&
                    TextUtils.equals(color, rObj.color);
        }

        @Override
        public String toString() {
            return "gravity:" + gravity + " size:" + size + " color:" + color
                    + " lineSpacing:" + lineSpacing;
        }
    }
}
