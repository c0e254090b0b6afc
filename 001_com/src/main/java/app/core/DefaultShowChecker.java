package app.core;

/**
 * Blocks while the screen is off or locked, so the scene shows once the screen is unlocked.
 */
public class DefaultShowChecker implements ShowChecker {
    @Override
    public boolean shouldBlock(SceneCmsConfig config) {
        return !SceneManager.getInstance().isSceneActive();
    }
}
