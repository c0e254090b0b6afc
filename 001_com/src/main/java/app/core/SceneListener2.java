package app.core;

public interface SceneListener2 {
    void onShowFailed(int groupId, int itemId);

    void onShown(int groupId, int itemId);
}
