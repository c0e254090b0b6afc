/*
 * Callback pair, each receiving a group id and item id, for success or failure.
 */
package app.core;

public interface SceneShowListener {
    void onShowFailed(int groupId, int itemId);

    void onShown(int groupId, int itemId);
}
