package app.core;

/**
 * The single-switch dialog's button event, with the state of its switch at click time.
 */
public class ViewSettings extends SceneEvent {
    public boolean switchChecked;
}
