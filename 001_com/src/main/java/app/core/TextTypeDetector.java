/*
 * Claims a file as text when its extension has a non-zero type id or is plain text, or its stored
 * file type is a text type, then writes the type id and category onto the entity. Any other case
 * returns false and leaves the entity unchanged.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;

public class TextTypeDetector extends CategoryTypeDetector {

    public TextTypeDetector() {
        super(4, "text");
    }

    @Override
    public boolean detect(FileEntity entity) {
        if (entity == null)
            return false;
        String extension = entity.getExtension();
        if (extension == null)
            return false;

        int type = entity.getFileType();
        int archive = MimeTypes.getTypeId(extension);
        // 4 marks a text file, 100 anything else
        int category = (archive != 0 || MimeTypes.isPlainText(extension)
                || (type != -1 && MimeUtils.isTextType(type))) ? 4 : 100;
        if (category != 4) {
            return false;
        }

        entity.setArchive(archive);
        entity.setCategory(category);
        return true;
    }

}
