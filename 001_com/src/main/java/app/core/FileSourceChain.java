/*
 * Walks several FileTreeWalker sources one after another and returns their files in list order
 * through next.
 */
package app.core;

import com.pelvorix.fs.FileObject;
import java.util.List;

public class FileSourceChain
{
    private FileTreeWalker[] sources;
    private int index = 0;

    public FileSourceChain(FileObject fileInfo)
    {
        sources = new FileTreeWalker[1];
        sources[0] = new FileTreeWalker(fileInfo);
    }

    public FileSourceChain(List<FileObject> fileInfos)
    {
        sources = new FileTreeWalker[fileInfos.size()];
        for (int i = 0; i < fileInfos.size(); i++)
        {
            sources[i] = new FileTreeWalker(fileInfos.get(i));
        }
    }

    public FileObject next()
    {
        // A walker that returns null is skipped for good, since index only moves forward. Once all
        // walkers are done, or for an empty list, next returns null.
        while (index < sources.length)
        {
            FileObject file = sources[index].next();
            if (file != null)
                return file;
            index++;
        }
        return null;
    }
}
