package app.core;

/**
 * The guide dialog's button event, with the state of its two switches at click time.
 */
public class GuideEvent extends SceneEvent {
    public boolean switch1Checked;
    public boolean switch2Checked;
}
