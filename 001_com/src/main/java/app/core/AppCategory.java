/*
 * Presents an installed app as a folder-like LocalFile whose child list comes from the caller. The
 * constructor sets path and display path to the same string, stores the child count as an extra,
 * and takes the modified time from the app's source file. openPackage turns the same
 * ApplicationInfo into an ApkFileEntry, labelled through the package manager.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.util.List;

public class AppCategory
  extends LocalFile
{
  public ApplicationInfo appInfo;
  public List<LocalFile> children;
  
  public AppCategory(ApplicationInfo appInfo, List<LocalFile> children, String displayPath, String name)
  {
    this.appInfo = appInfo;
    this.children = children;
    this.displayPath = displayPath;
    this.path = displayPath;
    setName(name);
    // Length stays -1 until setSize stores a value.
    this.length = -1L;
    this.fileType = FileType.FileSystems;
    // The children list must be non-null here, because size() is called on it.
    putExtra("child_count", children.size());
    File sourceFile = new File(appInfo.sourceDir);
    // When the source file is missing, modifiedTime keeps whatever LocalFile set.
    if (sourceFile.exists()) {
      this.modifiedTime = sourceFile.lastModified();
    }
  }
  
  @Override
  public boolean hasChildren()
    throws FileSystemException
  {
    return (this.children != null) && (this.children.size() > 0);
  }
  
  public void setSize(long size)
  {
    this.length = size;
  }
  
  public ApkFileEntry openPackage()
  {
    PackageManager packageManager = FexApplication.getInstance().getPackageManager();
    String label = AppUtils.getAppLabel(packageManager, this.appInfo);
    return new ApkFileEntry(this.appInfo.sourceDir, FileType.OTHER, label, this.appInfo);
  }
}
