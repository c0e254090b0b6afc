package app.core;

import java.util.ArrayList;
import java.util.List;

/** A named list of files to play; the name is a string or, when that is null, a string resource (-1 for none). */
public class PlayList {
    private final String name;
    private final int nameResId;
    private final List<String> paths = new ArrayList<>();

    public PlayList(String name, int nameResId, List<String> paths) {
        this.name = name;
        this.nameResId = nameResId;
        this.paths.addAll(paths);
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public List<String> getPaths() {
        return paths;
    }
}
