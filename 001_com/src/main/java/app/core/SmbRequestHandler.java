/*
 * Contract for SMB request handlers: canHandle selects requests, handleRequest processes them, and
 * handleResponse receives responses.
 */
package app.core;

import java.io.IOException;

public interface SmbRequestHandler {

    boolean canHandle(SmbRequest request);
    SmbRequestResult handleRequest(SmbRequest request, byte[] buffer, com.hierynomus.smbj.connection.b connection) throws IOException;
    void handleResponse(SmbResponse response);

}
