/*
 * Parses intro and outro templates from one JSON config string fetched from AppContextHolder. Each
 * template has a name, an order and horizontal and vertical layouts, and each layout has an image
 * URL and a list of text elements. Two helpers read each element's frame and text style. Results
 * come back sorted, and null stands for no config, an empty array or a template-level parse
 * failure.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser {
    @Nullable
    public static List<AdTemplate> getIntroTemplates(Context context) {
        // Returns null when no config string is stored; templates from here are tagged type 0, and
        // outro ones type 1.
        String templateConfig = AppContextHolder.getString(11);
        if (TextUtils.isEmpty(templateConfig)) {
            return null;
        }

        return parseTemplates(templateConfig, "intro", 0);
    }

    @Nullable
    public static List<AdTemplate> getOutroTemplates(Context context) {
        String templateConfig = AppContextHolder.getString(11);
        if (TextUtils.isEmpty(templateConfig)) {
            return null;
        }

        return parseTemplates(templateConfig, "outro", 1);
    }

    @Nullable
    private static List<AdTemplate> parseTemplates(String data, String templateName, int templateType) {
        try {
            // Expected shape: {"intro": [{"templateName", "order", "horizontal": {"imageUrl",
            // "elements": [...]}, "vertical": {...}}]}. A missing or mistyped template-level field
            // throws JSONException, and the whole call then returns null, not just that template.
            JSONArray templateArray = new JSONObject(data).getJSONArray(templateName);
            int templateLen = templateArray.length();
            if (templateLen > 0) {
                List<AdTemplate> templates = new ArrayList<>(templateLen);
                for (int i = 0; i < templateLen; i++) {
                    AdTemplate template = new AdTemplate();

                    JSONObject templateObject = templateArray.getJSONObject(i);

                    String templateNameString = templateObject.getString("templateName");
                    int order = templateObject.getInt("order");

                    JSONObject landscapeObject = templateObject.getJSONObject("horizontal");
                    String landImageUrl = landscapeObject.getString("imageUrl");
                    List<TextElement> landElements = parseElements(landscapeObject.getJSONArray("elements"));
                    // parseElements returns null only for an empty elements array, so this skips a
                    // layout with no elements. A layout whose elements all failed yields an empty
                    // list, and the template is kept.
                    if (landElements == null) {
                        continue;
                    }

                    JSONObject portObject = templateObject.getJSONObject("vertical");
                    String portImageUrl = portObject.getString("imageUrl");
                    List<TextElement> portElements = parseElements(portObject.getJSONArray("elements"));
                    if (portElements == null) {
                        continue;
                    }

                    template.hElements = landElements;
                    template.vElements = portElements;
                    template.hImageUrl = landImageUrl;
                    template.vImageUrl = portImageUrl;
                    template.templateName = templateNameString;
                    template.order = order;
                    template.templateType = templateType;
                    templates.add(template);
                }
                // Sorted by AdTemplate's own ordering.
                Collections.sort(templates);
                return templates;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static List<TextElement> parseElements(JSONArray jsonArray) {
        // Elements are parsed one at a time: a bad element is logged and skipped without affecting
        // the rest.
        int length = jsonArray.length();
        if (length > 0) {
            List<TextElement> textElements = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject elementObj = jsonArray.getJSONObject(i);
                    // name, fontName and order are optional, defaulting to the empty string and 0.
                    String name = elementObj.optString("name");
                    String fontName = elementObj.optString("fontName");
                    int order = elementObj.optInt("order");

                    TextElement element = new TextElement();

                    element.name = name;
                    element.fontName = fontName;
                    element.order = order;

                    // An element without a valid frame or text block is dropped.
                    TextElement.Frame frame = parseFrame(elementObj);
                    if (frame == null) {
                        continue;
                    } else {
                        element.frame = frame;
                    }

                    TextElement.TextStyle text = parseText(elementObj);
                    if (text == null) {
                        continue;
                    } else {
                        element.text = text;
                    }

                    textElements.add(element);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sorted by TextElement's own ordering; the list may be empty if every element was
            // dropped.
            Collections.sort(textElements);

            return textElements;
        }
        return null;
    }

    @Nullable
    private static TextElement.Frame parseFrame(JSONObject elementObj) {
        try {
            // Needs a frame object with numeric width, top and left; any missing value returns
            // null.
            JSONObject jsonFrame = elementObj.getJSONObject("frame");
            float width = (float) jsonFrame.getDouble("width");
            float top = (float) jsonFrame.getDouble("top");
            float left = (float) jsonFrame.getDouble("left");

            TextElement.Frame frame = new TextElement.Frame();
            frame.width = width;
            frame.top = top;
            frame.left = left;

            return frame;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static TextElement.TextStyle parseText(JSONObject elementObj) {
        try {
            // Needs gravity as an int, size and lineSpacing as numbers and color as a string; any
            // missing value returns null.
            JSONObject jsonText = elementObj.getJSONObject("text");
            int gravity = jsonText.getInt("gravity");
            float size = (float) jsonText.getDouble("size");
            String color = jsonText.getString("color");
            float lineSpacing = (float) jsonText.getDouble("lineSpacing");

            TextElement.TextStyle text = new TextElement.TextStyle();
            text.gravity = gravity;
            text.size = size;
            text.color = color;
            text.lineSpacing = lineSpacing;

            return text;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
