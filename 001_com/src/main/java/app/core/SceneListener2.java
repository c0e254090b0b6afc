package app.core;

public interface SceneListener2 {
    void onDimensionsChanged(int width, int height);

    void onOffsetChanged(int x, int y);
}
