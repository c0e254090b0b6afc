package app.core;

import androidx.core.util.Pair;

import java.io.File;
import java.util.List;

/**
 * MediaStore buckets of folders: the bucket id of a folder is the hash of its lower-case path, its
 * display name the folder's name.
 */
public class BucketUtils {

    /**
     * The folders' bucket ids and bucket names, each joined by "','" for an SQL IN ('...') list.
     */
    public static Pair<String, String> joinBuckets(List<String> bucketPaths) {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (String path : bucketPaths) {
            if (ids.length() > 0) {
                ids.append("','");
                names.append("','");
            }
            ids.append(path.toLowerCase().hashCode());
            names.append(new File(path).getName().replace("'", "''"));
        }
        return new Pair<>(ids.toString(), names.toString());
    }
}
