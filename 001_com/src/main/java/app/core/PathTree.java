/*
 * Maps absolute slash-separated paths to string values through a case-insensitive tree of name
 * segments. addPath follows existing nodes, creates the rest and stores the value on the last
 * segment. findValue walks as far as the path matches and returns the value of the deepest matched
 * node that has one. Example: with "/a" mapped to X, findValue("/a/b") returns X.
 */
package app.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PathTree {

    private final PathNode root = new PathNode("/");

    public void addPath(String path, String key) {
        if (TextUtils.isEmpty(path)) return;
        if (!path.startsWith("/")) {
            return;
        }
        // Splitting "/a/b" gives "", "a", "b", so the loop starts at index 1 to skip the empty
        // root segment.
        String[] dirs = path.split("/");
        PathNode node = root;
        boolean nodeExists = true;
        for (int i = 1; i < dirs.length; i++) {
            String childName = dirs[i].toLowerCase();
            if (nodeExists) {
                PathNode child = node.children.get(childName);
                if (child != null) {
                    node = child;
                } else {
                    nodeExists = false;
                }
            }
            if (!nodeExists) {
                PathNode newNode = new PathNode(childName);
                node.addChild(newNode);
                node = newNode;
            }
            // split drops trailing empty strings, so "/a/" stores the value on "a".
            if (i == (dirs.length - 1)) {
                node.value = key;
            }
        }
    }

    public String findValue(String path) {
        String[] dirs = path.split("/");
        PathNode node = root;
        String value = null;
        for (int i = 1; i < dirs.length; i++) {
            String childName = dirs[i].toLowerCase();
            node = node.children.get(childName);
            if (node == null) break;
            if (!TextUtils.isEmpty(node.value))
                value = node.value;
        }
        return value;
    }


    private class PathNode {
        public final String name;
        public String value;
        public Map<String, PathNode> children;

        public PathNode(String name) {
            this.name = name;
            this.value = null;
            this.children = new HashMap<>();
        }

        public void addChild(PathNode child) {
            // An existing child of the same name is kept, never replaced.
            if (children.get(child.name) == null) {
                children.put(child.name, child);
            }
        }
    }

}
