/*
 * Sets up a share-enumeration request for one server at info level 1, and turns the ShareInfo1
 * records in its result container into FileEntry objects.
 */
package app.core;

import jcifs.dcerpc.msrpc.srvsvc;
import jcifs.smb.FileEntry;
import jcifs.smb.SmbShareInfo;

public class ServerShareList extends srvsvc.ShareEnumAll {

    public ServerShareList(final String server) {
        // The server name is prefixed with two backslashes to form a UNC-style path.
        super("\\\\" + server, 1, new srvsvc.ShareInfoCtr1(), -1, 0, 0);
        ptype = 0;
        flags = 3;
    }

    /**
     * Reads the ShareInfoCtr1 given to the constructor; its count sets the array length, so a
     * count of 0 gives an empty array.
     */
    public FileEntry[] getEntries() {
        srvsvc.ShareInfoCtr1 ctr = (srvsvc.ShareInfoCtr1) info;
        ShareEntry[] entries = new ShareEntry[ctr.count];
        for (int ei = 0; ei < ctr.count; ei++) {
            entries[ei] = new ShareEntry(ctr.array[ei]);
        }
        return entries;
    }

    class ShareEntry extends SmbShareInfo {
        ShareEntry(srvsvc.ShareInfo1 info) {
            this.netName = info.netname;
            this.type = info.type;
            this.remark = info.remark;
        }

    }
}
