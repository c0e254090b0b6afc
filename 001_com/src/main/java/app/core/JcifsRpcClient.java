package app.core;

import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ImpersonationLevel;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.NamedPipe;
import com.hierynomus.smbj.share.PipeShare;

import java.io.IOException;
import java.util.EnumSet;

import jcifs.dcerpc.DcerpcHandle;
import jcifs.dcerpc.DcerpcMessage;

/**
 * jcifs's DCERPC calls to a server's srvsvc service, carried over the \PIPE\srvsvc named pipe of an
 * smbj session (IPC$): a request fragment goes out as a pipe transaction, whose answer is the reply.
 */
public class JcifsRpcClient extends DcerpcHandle {
    private final PipeShare ipc;
    private final NamedPipe pipe;
    private byte[] reply;

    public JcifsRpcClient(String host, Session session) throws IOException {
        binding = parseBinding("ncacn_np:" + host + "[\\PIPE\\srvsvc]");
        ipc = (PipeShare) session.connectShare("IPC$");
        pipe = ipc.open("srvsvc", SMB2ImpersonationLevel.Impersonation,
                EnumSet.of(AccessMask.GENERIC_READ, AccessMask.GENERIC_WRITE), null,
                EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ, SMB2ShareAccess.FILE_SHARE_WRITE),
                SMB2CreateDisposition.FILE_OPEN, null);
    }

    /** Binds on first use, sends the call and decodes its reply into msg. */
    public void send(DcerpcMessage msg) throws IOException {
        sendrecv(msg);
    }

    @Override
    protected void doSendFragment(byte[] buf, int off, int length, boolean isDirect) throws IOException {
        byte[] fragment = java.util.Arrays.copyOfRange(buf, off, off + length);
        if (isDirect) {
            pipe.write(fragment);
        } else {
            reply = pipe.transact(fragment);
        }
    }

    @Override
    protected void doReceiveFragment(byte[] buf, boolean isDirect) throws IOException {
        int off;
        if (reply != null) {
            off = Math.min(reply.length, buf.length);
            System.arraycopy(reply, 0, buf, 0, off);
            reply = null;
        } else {
            off = pipe.read(buf, 0, buf.length);
        }
        if (off < 10 || buf[0] != 5) {
            throw new IOException("Unexpected DCERPC PDU header");
        }
        int length = (buf[8] & 0xff) | (buf[9] & 0xff) << 8;
        while (off < length) {
            off += pipe.read(buf, off, length - off);
        }
    }

    @Override
    public void close() throws IOException {
        pipe.close();
        ipc.close();
    }
}
