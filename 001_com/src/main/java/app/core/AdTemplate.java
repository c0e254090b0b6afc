/*
 * Holds one ad template: its type, name, horizontal and vertical image URLs, and the text elements
 * for each orientation, with order deciding its sort position.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.List;

public class AdTemplate implements Comparable<AdTemplate> {
    public int templateType;
    public String templateName;
    public String hImageUrl;
    public String vImageUrl;
    public int order;
    public List<TextElement> hElements;
    public List<TextElement> vElements;

    /**
     * Sorts by order ascending: orders 1 and 3 give -1, 3 and 1 give 1, and equal orders give 0.
     */
    @Override
    public int compareTo(@NonNull AdTemplate another) {
        return order == another.order ? 0 : (order > another.order ? 1: -1);
    }

    /**
     * Dumps every field for logging; each text element is followed by a newline, and a null
     * element list prints as empty.
     */
    public String toString() {
        StringBuffer hElementStr = null;
        if (hElements != null) {
            hElementStr = new StringBuffer();
            for (TextElement element : hElements) {
                hElementStr.append(element.toString());
                hElementStr.append("\n");
            }
        }

        StringBuffer vElementStr = null;
        if (vElements != null) {
            vElementStr = new StringBuffer();
            for (TextElement element : vElements) {
                vElementStr.append(element.toString());
                vElementStr.append("\n");
            }
        }

        return "templateType:" + templateType +
                " templateName:" + templateName +
                " order:" + order +
                " hImageUrl:" + hImageUrl +
                " vImageUrl:" + vImageUrl +
                " hElements:" + (hElementStr == null ? "" : hElementStr) +
                " vElementStr:" + (vElementStr == null ? "" : vElementStr);

    }
}
