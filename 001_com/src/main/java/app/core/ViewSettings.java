package app.core;

/**
 * Scene event type with no members of its own.
 */
public class ViewSettings extends SceneEvent {
}
