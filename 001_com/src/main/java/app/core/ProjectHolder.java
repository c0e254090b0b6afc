package app.core;

/**
 * The video project being edited, shared by the editor hub and its tool screens. Each screen works
 * on its own copy from get() and hands it back with save(), so a screen left without saving
 * changes nothing.
 */
public class ProjectHolder {
    private static VideoEditPlayerInfo project = new VideoEditPlayerInfo();

    public static synchronized VideoEditPlayerInfo get() {
        VideoEditPlayerInfo copy = new VideoEditPlayerInfo();
        copy.copyFrom(project);
        return copy;
    }

    /** Stores a copy of the info; null keeps the project as it is. */
    public static synchronized void save(VideoEditPlayerInfo info) {
        project.copyFrom(info);
    }

    /** Starts an empty project. */
    public static synchronized void reset() {
        project = new VideoEditPlayerInfo();
    }
}
