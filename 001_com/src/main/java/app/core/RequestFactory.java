package app.core;

import java.util.Map;

public class RequestFactory {
    /**
     * Create a new RemoteRequest instance.
     *
     * @param url             The request URL.
     * @param requestHeaders The map for request headers.
     * @return The RemoteRequest instance.
     */
    public RemoteRequest createRequest(String url, Map<String, String> requestHeaders) {
        // Each call builds a new request; nothing is cached or shared.
        return new RemoteRequest(url, requestHeaders);
    }
}
