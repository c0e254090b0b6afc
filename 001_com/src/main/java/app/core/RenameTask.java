/*
 * Renames a list of file objects one at a time, each to the name held in its
 * "item_rename_new_name" extra, reporting progress through stats. In doWork's finally block, for
 * renamed items on a local path, it records their old paths as folder or file entries and gathers
 * every file under their new locations, then announces a change under targetPath. onFinish then
 * brings the media store up to date from those lists, so it relies on doWork having run first.
 */
package app.core;

import android.app.Activity;

import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.utils.MediaErrorHandler;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RenameTask extends Task {
   private Activity activity;
   private List<com.pelvorix.fs.FileObject> renamedItems;
   private List<com.pelvorix.fs.FileObject> sources;
   private String targetPath;
   private List<String> scannedPaths = null;
   private List<String> scannedDirs = null;
   private List<String> scannedFiles = null;
   private List<String> mediaPaths = null;
   private List<String> folderMediaPaths = null;
   private List<String> fileMediaPaths = null;
   /**
    * Starts at 1 and collects the type flags of each file found under the renamed items; it is
    * sent with the path-change notice.
    */
   private int mediaFlags = 1;

   public RenameTask(Activity activity, List<com.pelvorix.fs.FileObject> items, String targetPath) {
      this.activity = activity;
      this.sources = items;
      this.targetPath = targetPath;
      int count = items.size();
      StringBuilder names = new StringBuilder();
      int index = 0;

      // list at most five names, then an ellipsis
      while(index < count) {
         names.append(items.get(index).getName());
         index = index + 1;
         if (index == count) {
            break;
         }

         names.append(" , ");
         if (index > 4) {
            names.append("...");
            break;
         }
      }

      this.stats.title = names.toString();
      // Progress shows counts only; speed, size, time and the bar are hidden.
      this.stats.showSpeed = false;
      this.stats.showSize = false;
      this.stats.showTime = false;
      this.stats.showProgressBar = false;
   }

   /**
    * Walks the new location depth first: each directory recurses into its children, skipped when
    * listFiles returns null, and anything not a directory adds its absolute path to media and its
    * type flags to mediaFlags.
    */
   private void collectFiles(File file, List<String> paths, List<String> dirs, List<String> files, List<String> media) {
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         if (children != null) {
            int length = children.length;

            for(int i = 0; i < length; ++i) {
               this.collectFiles(children[i], paths, dirs, files, media);
            }
         }
      } else {
         this.mediaFlags |= MediaTypeUtil.getTypeFlags(file.getAbsolutePath());
         media.add(file.getAbsolutePath());
      }

   }

   /**
    * Updates the media store only when at least one item was renamed and the first has a local
    * path, the same test under which doWork filled the path lists, so they are not null here. Old
    * folder and file entries go first, then the new file paths are inserted; an insert failure is
    * logged and handed to MediaErrorHandler.
    */
   @Override
   protected void onFinish() {
      super.onFinish();
      List items = this.renamedItems;
      if (items != null && items.size() >= 1 && PathUtils2.isLocalPath(this.renamedItems.get(0).getDisplayPath())) {
         try {
            if (this.folderMediaPaths.size() > 0) {
               MediaStoreUpdater.deleteFolders(this.folderMediaPaths);
            }

            if (this.fileMediaPaths.size() > 0) {
               MediaStoreUpdater.deleteFiles(this.fileMediaPaths);
            }

            MediaStoreUpdater.insertFiles(this.mediaPaths, (String)null);
         } catch (MediaStoreInsertException e) {
            e.printStackTrace();
            MediaErrorHandler.handle();
         }
      }

   }

   /**
    * Renames the sources in order and stops at the first failed rename, leaving earlier ones
    * renamed; it also stops when resumeIfRequested returns true. Success sets result code 0, and
    * an exception sets code 10000 with its message.
    */
   @Override
   public boolean doWork() {
      boolean success;
      try {
         if (this.sources == null || this.sources.size() <= 0) {
            return false;
         }

         this.renamedItems = new LinkedList();
         int count = this.sources.size();
         this.stats.totalCount = (long)count;
         // Size counts items too, so both progress figures advance by one per rename.
         this.stats.totalSize = (long)count;
         this.notifyHandlers(this.stats);

         for(int index = 0; index < count; ++index) {
            if (this.resumeIfRequested()) {
               return false;
            }

            com.pelvorix.fs.FileObject item = this.sources.get(index);
            this.stats.currentName = item.getName();
            this.notifyHandlers(this.stats);
            if (!FileOperations.rename(this.activity, item, (String)item.getExtra("item_rename_new_name"), this.targetPath, false, false)) {
               return false;
            }

            this.renamedItems.add(item);
            EventSource.ProgressInfo progress = this.stats;
            progress.doneCount = (long)(index + 1);
            progress = this.stats;
            progress.doneSize = (long)(index + 1);
            this.notifyHandlers(this.stats);
         }

         this.setResult(0, (Object)null);
         success = true;
      } catch (Exception e) {
         e.printStackTrace();
         this.setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
         return false;
      } finally {
         List items = this.renamedItems;
         if (items != null && items.size() >= 1) {
            if (PathUtils2.isLocalPath(this.renamedItems.get(0).getDisplayPath())) {
               this.scannedPaths = new ArrayList();
               this.scannedDirs = new ArrayList();
               this.scannedFiles = new ArrayList();
               this.mediaPaths = new ArrayList();
               this.folderMediaPaths = new ArrayList();
               this.fileMediaPaths = new ArrayList();

               String newPath;
               // The loop's update step scans the new path after each item is recorded, so every
               // renamed item's files land in mediaPaths.
               for(Iterator iterator = this.renamedItems.iterator(); iterator.hasNext(); this.collectFiles(new File(newPath), this.scannedPaths, this.scannedDirs, this.scannedFiles, this.mediaPaths)) {
                  com.pelvorix.fs.FileObject item = (com.pelvorix.fs.FileObject)iterator.next();
                  String oldPath = item.getDisplayPath();
                  newPath = PathUtils2.getParentPath(oldPath) + "/" + item.getExtra("item_rename_new_name");
                  String mediaPath = oldPath;
                  // Old paths of items that are directories at their new location get a trailing
                  // slash before being recorded.
                  if (new File(newPath).isDirectory()) {
                     mediaPath = oldPath;
                     if (!oldPath.endsWith("/")) {
                        mediaPath = oldPath + "/";
                     }
                  }

                  // The folder or file list is chosen by the item's own file type, not by the
                  // check on the new path.
                  if (item.getFileType().isDirectory()) {
                     this.folderMediaPaths.add(mediaPath);
                  } else {
                     this.fileMediaPaths.add(mediaPath);
                  }
               }
            }

            String pattern;
            if (this.targetPath.endsWith("/")) {
               pattern = this.targetPath + "*";
            } else {
               pattern = this.targetPath + "/*";
            }

            // Sent for any renamed items, local or not; for non-local paths mediaFlags stays 1.
            ConnectionManager.getInstance().notifyPathChanged(pattern, this.mediaFlags);
         }
      }

      return success;
   }

   public String getTargetPath() {
      return this.targetPath;
   }

   public List<com.pelvorix.fs.FileObject> getSourceFiles() {
      return this.sources;
   }
}
