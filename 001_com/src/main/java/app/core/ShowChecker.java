package app.core;

/**
 * Blocks a scene for now; a blocked scene is handed back to SceneManager for later.
 */
public interface ShowChecker {
    boolean shouldBlock(SceneCmsConfig config);
}
