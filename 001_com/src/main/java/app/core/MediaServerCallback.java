package app.core;

/**
 * The app's side of the media server: its name on the network and whether it may serve files.
 */
public interface MediaServerCallback {
    String formatName(String name, String ip);

    boolean isEnabled();
}
