/*
 * Filters file entries down to audio files and tags each accepted FileEntity with category 2, the
 * same id this filter passes to its superclass.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;

public class AudioCategoryFilter extends CategoryFilter {

    public AudioCategoryFilter() {
        super(2, "audio");
    }

    @Override
    protected boolean accept(FileEntity fileObject) {
        if (fileObject == null) {
            return false;
        }

        String fileName = fileObject.getName();
        String extension = fileObject.getExtension();
        // The value 100 fails the check below unless a branch sets 2. With no extension, the
        // registry decides from the name alone. An unknown type (-1) is checked against the
        // registry using the name and extension. A known type is tested with MimeUtils. For
        // example, a known type that is not audio keeps 100 and is rejected.
        int category = 100;
        int type = fileObject.getFileType();

        if (extension == null) {
            category = FileTypeRegistry.getCategory(fileName);
        } else if (type == -1) {
            category = FileTypeRegistry.getCategory(fileName, extension);
            if (category != 2) {
                return false;
            }
        } else if (MimeUtils.isAudioType(type)) {
            category = 2;
        }

        if (category != 2) {
            return false;
        }
        fileObject.setCategory(2);
        return true;
    }
}
