/*
 * Loads junk-folder rules once from a bundled JSON asset and expands each rule's relative path
 * under the given storage roots. getRules parses an array of objects with "path", "en" and "cn"
 * keys into a map keyed by path, and caches it. combinePaths pairs every cached path with every
 * root to produce the absolute paths to scan.
 */
package com.pelvorix.android.cleaner.scandisk;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JunkPathRules {

    /**
     * Null until the first getRules call; after that it is kept even if loading failed, so it may
     * be empty or partial and is never reloaded.
     */
    private static Map<String, JunkPathRule> rulesByPath;

    public static class JunkPathRule {
        public String path;
        public String englishName;
        public String chineseName;

        public JunkPathRule(String path, String englishName, String chinessName) {
            this.path = path;
            this.englishName = englishName;
            this.chineseName = chinessName;
        }
    }

    public static Map<String, JunkPathRule> getRules() {
        if (rulesByPath == null) {
            rulesByPath = new HashMap<>();

            InputStream inputStream = null;
            try {
                inputStream = FexApplication.getInstance().getResources().getAssets()
                        .open("adjunk.txt");
                String content = IoUtils.readString(inputStream, "utf8");
                JSONArray array = new JSONArray(content);
                // A read error, bad JSON or a missing key stops the loop silently; rules added
                // before the error stay in the map.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JunkPathRule rule = new JunkPathRule(object.getString("path"),
                            object.getString("en"), object.getString("cn"));
                    // A repeated path replaces the earlier rule.
                    rulesByPath.put(rule.path, rule);
                }
            } catch (Exception ignored) {
            } finally {
                if (inputStream != null) {
                    IoUtils.closeQuietly(inputStream);
                }
            }
        }
        return rulesByPath;
    }


    public static List<String> combinePaths(List<String> rootPathList) {
        // For example, rule "a/b" with roots ["/sdcard", "/ext"] gives "/sdcard/a/b" and
        // "/ext/a/b"; order follows HashMap iteration, and no rules or no roots gives an empty
        // list.
        Set<String> pathSet = getRules().keySet();
        List<String> resultPathList = new ArrayList<>();
        for (String relativePath : pathSet) {
            for (String root : rootPathList) {
                resultPathList.add(root + File.separator + relativePath);
            }
        }
        return resultPathList;
    }

}
