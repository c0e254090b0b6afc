package app.core;

/**
 * The scene behind a StyledSceneDialog: whether it may show, and what its events, back press and
 * release do.
 */
public interface SceneDialogHelp {
    boolean isEnabled();

    void prepare();

    void handleAction(SceneEvent event);

    void release();
}
