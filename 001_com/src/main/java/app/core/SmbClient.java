package app.core;

import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.connection.Connection;

import java.io.IOException;

/** smbj's client, connecting to the SMB port the setting names (445 unless a test server runs elsewhere). */
public class SmbClient extends SMBClient {
    public static int port = DEFAULT_PORT;

    @Override
    public Connection connect(String hostname) throws IOException {
        return connect(hostname, port);
    }
}
