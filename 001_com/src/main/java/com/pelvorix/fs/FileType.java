package com.pelvorix.fs;

/**
 * Kind of a file entry. Names that mean the same kind (FOLDER, DIRECTORY, FileSystems; FILE, File,
 * REGULAR, RegularFile) are one instance, so callers may compare with ==.
 */
public class FileType {

    public static final FileType UNRESOLVED = new FileType("unresolved", false, false);
    public static final FileType FOLDER = new FileType("folder", true, false);
    public static final FileType DIRECTORY = FOLDER;
    public static final FileType FileSystems = FOLDER;
    public static final FileType FILE = new FileType("file", false, false);
    public static final FileType File = FILE;
    public static final FileType REGULAR = FILE;
    public static final FileType RegularFile = FILE;
    public static final FileType SPECIAL_FOLDER = new FileType("special_folder", true, false);
    public static final FileType ROOT = new FileType("root", true, false);
    public static final FileType ADB_FOLDER = new FileType("adb_folder", true, true);
    public static final FileType APK = new FileType("apk", false, false);
    public static final FileType OTHER = new FileType("other", false, false);

    private final String name;
    private final boolean directory;
    private final boolean remote;

    private FileType(String name, boolean directory, boolean remote) {
        this.name = name;
        this.directory = directory;
        this.remote = remote;
    }

    /**
     * A path ending in "/" is a folder, any other a file.
     */
    public static FileType fromPath(String path) {
        return path != null && path.endsWith("/") ? FOLDER : FILE;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return name;
    }

    public String getIconKey() {
        return name;
    }

    public String getIconName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFile() {
        return !directory && this != UNRESOLVED;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isKnown() {
        return this != UNRESOLVED && this != OTHER;
    }

    @Override
    public String toString() {
        return name;
    }
}
