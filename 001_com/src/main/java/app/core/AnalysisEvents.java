package app.core;

import java.util.List;
import java.util.Set;

/**
 * What the analysis screens are told by ScanResultStore: the analysis changed (files were deleted
 * or moved), or a set or list of indexed files changed.
 */
public class AnalysisEvents {

    public interface Listener {
        void onAnalysisChanged();

        void onEntitySetChanged(Set<FileEntity> set);

        void onEntityListChanged(List<FileEntity> list);
    }
}
