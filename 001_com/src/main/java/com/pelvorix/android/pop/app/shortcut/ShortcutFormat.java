package com.pelvorix.android.pop.app.shortcut;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A legacy shortcut file: "name" and "location" lines plus any further key=value attributes,
 * such as virtualKey.
 */
public class ShortcutFormat {
    public String shortcutName;
    public String targetLocation;
    private final Map<String, String> attributes = new HashMap<>();

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public static ShortcutFormat loadShortcut(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        ShortcutFormat format = new ShortcutFormat();
        format.shortcutName = props.getProperty("name", file.getName());
        format.targetLocation = props.getProperty("location");
        if (format.targetLocation == null) {
            throw new IOException("no location in " + file);
        }
        for (String key : props.stringPropertyNames()) {
            format.attributes.put(key, props.getProperty(key));
        }
        return format;
    }
}
