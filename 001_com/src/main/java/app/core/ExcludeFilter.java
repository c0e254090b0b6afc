package app.core;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppStorage;

import java.util.HashSet;
import java.util.Set;

/**
 * 过滤规则:
 * <p/>
 * 以下对象不允许显示:
 * <p/>
 * 1、名称匹配的文件夹或文件 ：.nomedia ， .pelvorix ， .thumbdata3--1967290299 ， .thumbdata3-1763508120
 * <p/>
 * 2、路径匹配的文件夹: 各存储根目录下的 .pelvorix 文件夹, 以及应用目录
 * <p/>
 * 3、位于上述文件夹中的文件或文件夹
 * <p/>
 *
 */
public final class ExcludeFilter {

    // 需要屏蔽的文件和文件夹名称
    private final Set<String> hiddenNames = new HashSet<>();

    // 不需要扫描的文件路径包括自己, 需要包括名称
    private final Set<String> hiddenPaths;

    // 不需要扫描的文件路径，不包括自己
    private final Set<String> hiddenDirPrefixes;

    /**
     * Names are stored in lowercase because isHiddenName lowercases its input. Path entries end in
     * "/", so a sibling such as ".pelvorixX" is not caught. Empty storage paths are skipped.
     */
    public ExcludeFilter() {
        hiddenNames.add(".nomedia");
        hiddenNames.add(".pelvorix");
        hiddenNames.add(".thumbdata3-1763508120");
        hiddenNames.add(".thumbdata3--1967290299");

        hiddenPaths = new HashSet<>();
        hiddenDirPrefixes = new HashSet<>();

        for (String path : DownloadUtils.getStoragePaths()) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            hiddenPaths.add(path + "/.pelvorix/");
            hiddenDirPrefixes.add(path + "/.pelvorix/");
        }

        hiddenPaths.add(AppStorage.APP_PATH + "/");
        hiddenDirPrefixes.add(AppStorage.APP_PATH + "/");
    }

    /**
     * Null or empty input counts as hidden here and in both path checks.
     */
    public boolean isHiddenName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        String lowerName = name.toLowerCase();
        return hiddenNames.contains(lowerName);
    }

    /**
     * This is an exact, case-sensitive match, so the path needs its trailing "/".
     */
    public boolean isHiddenPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        // 简单测试区分大小写，如果要严格忽略大小写, 可以转化为 lower 作比较
        return hiddenPaths.contains(path);
    }

    /**
     * Any path under a stored prefix is hidden. The directory itself, given without the trailing
     * slash, is not.
     */
    public boolean isInHiddenDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        for (String prefix : hiddenDirPrefixes) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
