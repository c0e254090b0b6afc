/*
 * Walks index entries stored back to back in a parent record, starting from a given offset. The
 * entry at the current offset is read ahead, so hasNext only inspects it, while next hands it out,
 * moves the offset by its size and reads the following one. The walk ends at the last entry unless
 * that entry has sub-nodes.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexEntryIterator implements Iterator<IndexEntry> {
   private IndexEntry current;
   private int offset;
   private final com.pelvorix.fs.impl.usb.fs.ntfs.NtfsFileSystem fileSystem;
   private final com.pelvorix.fs.impl.usb.fs.ntfs.NtfsRecord parentRecord;

   /**
    * Reads the first entry at once, so construction alone can already end the walk.
    */
   public IndexEntryIterator(com.pelvorix.fs.impl.usb.fs.ntfs.NtfsFileSystem fileSystem, com.pelvorix.fs.impl.usb.fs.ntfs.NtfsRecord parentRecord, int offset) {
      this.offset = offset;
      this.fileSystem = fileSystem;
      this.parentRecord = parentRecord;
      this.loadCurrentEntry();
   }

   /**
    * An out-of-range read while checking the flags ends the walk instead of failing; building the
    * entry itself is outside that catch.
    */
   private void loadCurrentEntry() {
      this.current = new IndexEntry(this.fileSystem, this.parentRecord, this.offset);

      try {
         // the last entry only counts when it has sub-nodes
         if (this.current.isLastIndexEntry() && !this.current.hasSubNodes()) {
            this.current = null;
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         this.current = null;
      }
   }

   @Override
   public IndexEntry next() {
      IndexEntry entry = this.current;
      if (entry == null) {
         throw new NoSuchElementException();
      } else {
         // A size of zero would leave the offset in place and return the same entry forever, so it
         // throws instead.
         int size = entry.getSize();
         if (size > 0) {
            this.offset += size;
            this.loadCurrentEntry();
            return entry;
         } else {
            throw new IllegalStateException(
                String.format("Index entry size is 0, filesystem is corrupt.  Parent directory: '%s', reference number '%d'", this.current.getParentRecord().getName(), Long.valueOf(this.current.getParentRecord().getReferenceNumber()))
            );
         }
      }
   }

   /**
    * Applies the same last-entry rule as loadCurrentEntry.
    */
   @Override
   public boolean hasNext() {
      IndexEntry entry = this.current;
      return entry == null ? false : !entry.isLastIndexEntry() || this.current.hasSubNodes();
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }
}
