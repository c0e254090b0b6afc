package app.core;

import com.pelvorix.fs.FileInfo2;
import java.util.List;

/**
 * Yields the files of several FileTreeWalker sources one after another, in list order.
 */
public class FileSourceChain
{
    private FileTreeWalker[] sources;
    private int index = 0;

    public FileSourceChain(FileInfo2 fileInfo)
    {
        sources = new FileTreeWalker[1];
        sources[0] = new FileTreeWalker(fileInfo);
    }

    public FileSourceChain(List<FileInfo2> fileInfos)
    {
        sources = new FileTreeWalker[fileInfos.size()];
        for (int i = 0; i < fileInfos.size(); i++)
        {
            sources[i] = new FileTreeWalker(fileInfos.get(i));
        }
    }

    public FileInfo2 next()
    {
        // A walker that returns null is treated as exhausted and never asked again. Null is
        // returned once all are exhausted, and immediately for an empty list.
        while (index < sources.length)
        {
            FileInfo2 file = sources[index].next();
            if (file != null)
                return file;
            index++;
        }
        return null;
    }
}
