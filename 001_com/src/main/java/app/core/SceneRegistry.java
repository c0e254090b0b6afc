package app.core;

/**
 * Finds a registered scene by its item id.
 */
public interface SceneRegistry {
    AbstractSceneUnlocker findSceneByType(int type);
}
