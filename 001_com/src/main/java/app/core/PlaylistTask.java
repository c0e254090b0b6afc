package app.core;

import java.util.List;

/**
 * A task that gathers the paths of a play list; PlaylistCallback hands them to the player once it
 * finished.
 */
public interface PlaylistTask {
    List<String> getPaths();
}
