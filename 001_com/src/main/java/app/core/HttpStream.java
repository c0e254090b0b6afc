/*
 * Declares one HTTP exchange on top of HttpCodec: it reads and writes headers, opens request and
 * response bodies as RecordStore, sends a request, reads the response, sets a read timeout and
 * returns the current request.
 */
package app.core;

import java.io.IOException;

public interface HttpStream extends HttpCodec
{
    HttpMessage readHeaders(HttpMessage message) throws IOException;

    HttpMessage writeHeaders(HttpMessage message) throws IOException;

    RecordStore openBody(HttpMessage message) throws IOException;

    RecordStore openResponseBody(HttpMessage message) throws IOException;

    void setReadTimeout(long timeout);

    HttpMessage sendRequest(HttpMessage message, boolean firstFlag, boolean secondFlag)
            throws IOException;

    HttpMessage readResponse(HttpMessage message) throws IOException;

    HttpMessage getRequest();
}
