/*
 * Maps a url and a domain to a transformed string; isAvailable reports a boolean state.
 */
package app.core;

public interface Sanitizer {
    String transform(String url, String domain);

    boolean isAvailable();
}
