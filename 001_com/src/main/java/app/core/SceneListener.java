package app.core;

/**
 * The scene side of a full-screen scene: whether it can show, and what it does when shown, when
 * the user acts on it and when the user goes back.
 */
public interface SceneListener {
    boolean isEnabled();

    void onShow();

    void onAction(SceneEvent event);

    void onBack();
}
