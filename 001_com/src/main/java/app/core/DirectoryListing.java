/*
 * Lists the entries of an open SMB directory through lazily paged queries. Each iterator sends a
 * first query with the restart-scan flag, then follow-up queries without flags, and decodes every
 * returned buffer into entries of the requested info class. It reads one entry ahead, so hasNext
 * needs no network call. Enumeration ends on a no-more-files or no-such-file status, or when the
 * server returns the same buffer twice in a row. listByName drains an iterator into a list, and
 * the plain Iterable form yields DirectoryEntryInfo with no pattern.
 */
package app.core;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.mssmb2.messages.SMB2QueryDirectoryRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class DirectoryListing extends SmbOperation implements Iterable<DirectoryEntryInfo> {

    DirectoryListing(com.hierynomus.mssmb2.e smbFile, SmbShare smbTree, com.hierynomus.smbj.common.c ctx) {
        super(smbFile, smbTree, ctx);
    }

    /**
     * A null pattern is passed through to queryDirectory unchanged.
     */
    public <F extends BaseEntry> Iterator<F> iterateAll(Class<F> f) {
        return iterateByName(f, null);
    }

    public <F extends BaseEntry> Iterator<F> iterateByName(Class<F> f, final String searchPattern) {
        return new DirectoryIterator<>(f, searchPattern);
    }

    /**
     * Fetches every page before returning, so a large directory costs one queryDirectory call per
     * page up front.
     */
    public <F extends BaseEntry> List<F> listByName(Class<F> f, final String searchPattern) {
        List<F> result = new ArrayList<>();
        for (Iterator<F> i = iterateByName(f, searchPattern); i.hasNext(); ) {
            result.add(i.next());
        }
        return result;
    }

    @Override
    public Iterator<DirectoryEntryInfo> iterator() {
        return iterateAll(DirectoryEntryInfo.class);
    }

    @Override
    public String toString() {
        return String.format("Directory{fileId=%s, fileName='%s'}", tree, info.h());
    }

    @Override
    public com.hierynomus.mssmb2.e getTree() {
        return tree;
    }

    private class DirectoryIterator<F extends BaseEntry> implements Iterator<F> {
        private Iterator<F> batch;
        private byte[] lastBuffer;
        private F nextItem;

        private final FileInformations.Decoder<F> infoType;
        private String pattern;

        /**
         * The first query is sent here, so creating an iterator already talks to the server, and
         * nextItem is filled before hasNext is ever called.
         */
        DirectoryIterator(Class<F> infoClass, String searchPattern) {
            this.infoType = FileInformationFactory.getDecoder(infoClass);
            this.pattern = searchPattern;
            fetch(true); //首次获取
            nextItem = advance();
        }

        /**
         * Skips empty batches by fetching again; it returns null only once fetch has set batch to
         * null.
         */
        private F advance() {
            while (batch != null) {
                if (batch.hasNext()) {
                    return batch.next();
                }
                fetch(false);
            }
            return null;
        }

        private void fetch(boolean first) {
            SmbShare session = (SmbShare) DirectoryListing.this.session;
            EnumSet<SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags> flags =
                    EnumSet.noneOf(SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags.class);
            if (first) {
                flags = EnumSet.of(SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags.SMB2_RESTART_SCANS);
            }

            FileInformationClass informationClass = infoType.getInformationClass();
            com.hierynomus.mssmb2.messages.n resp = session.queryDirectory(tree, flags, informationClass, pattern);
            long status = resp.c().m();
            byte[] newBuffer = resp.o();
            // Comparing with the previous buffer stops the loop if the server keeps answering with
            // the same page instead of an end status.
            if (status == NtStatus.STATUS_NO_MORE_FILES.getValue()
                    || status == NtStatus.STATUS_NO_SUCH_FILE.getValue()
                    || (lastBuffer != null && Arrays.equals(lastBuffer, newBuffer))) {
                batch = null;
                lastBuffer = null;
                return;
            }
            lastBuffer = newBuffer;
            batch = FileInformationFactory.parseList(newBuffer, infoType);
        }

        @Override
        public boolean hasNext() {
            return nextItem != null;
        }

        @Override
        public F next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            F result = nextItem;
            nextItem = advance();
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
