package app.core;

/**
 * Process names the memory clean skips: native and system daemons, whose names are not package
 * names.
 */
public final class NameFilter {

    private NameFilter() {
    }

    public static boolean isExcluded(String processName) {
        return processName.indexOf('.') < 0;
    }
}
