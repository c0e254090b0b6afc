/*
 * Accepts only regular files with an extension whose lowercased form MimeUtils maps to a known
 * type that is a media type; createItem records parent path, name, size and modification time.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;

public class MediaFileScanner extends FileItemProvider
{
    @Override
    protected LocalFileItem createItem(File file)
    {
        return new LocalFileItem(file.getParent(), file.getName(), file.length(), file.lastModified());
    }

    @Override
    protected boolean isMediaFile(File file)
    {
        if (file.isFile())
        {
            String fileExtension = PathUtils2.getExtension(file.getName());

            if (fileExtension == null)
            {
                return false;
            }
            else
            {
                // Lowercasing makes "MP4" and "mp4" map alike; -1 marks an unknown extension and
                // rejects the file.
                int fileType = MimeUtils.getFileType(fileExtension.toLowerCase());

                if (fileType != -1)
                {
                    return MimeUtils.isMediaType(fileType);
                }
            }
        }

        return false;
    }
}
