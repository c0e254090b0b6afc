package app.core;

/**
 * A scene event that carries a text, logged with the click.
 */
public class SearchItem extends SceneEvent {
    public String text;
}
