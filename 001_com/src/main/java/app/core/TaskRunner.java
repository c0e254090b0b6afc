/*
 * A scene unlocker that starts a sized scene through the scene manager when shown; its own show
 * and recordShown do nothing, and its check always passes.
 */
package app.core;

public class TaskRunner extends AbstractSceneUnlocker {

    private int width;
    private int height;

    public TaskRunner() {
        super(10000, 100);
        this.maxDailyCount = -1;
        this.config = new DefaultState();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void checkAndShow(boolean checkUserCms) {
        // Both dimensions must be positive; otherwise the dismiss callback reports false at once.
        // Both paths reset the dimensions to zero (the scene path does so in its callback), so
        // every call needs fresh setWidth and setHeight.
        if (this.width > 0 && this.height > 0) {
            SceneManager.getInstance().startScene(width, height, new ToggleCallback() {
                @Override
                public void onToggled(boolean result) {
                    TaskRunner.this.dismissCallback(result);
                    TaskRunner.this.width = 0;
                    TaskRunner.this.height = 0;
                }
            });
        } else {
            dismissCallback(false);
            width = 0;
            height = 0;
        }

        SceneManager.getInstance().cancelAll();

    }

    @Override
    protected void show() {
    }

    @Override
    public void recordShown() {
    }

    @Override
    public boolean passesCheck() {
        return true;
    }

    /**
     * Default config with type 1 and a fresh state, set in the constructor.
     */
    private class DefaultState extends SceneCmsConfig {
        public DefaultState() {
            type = 1;
            state = new ConfigState();
        }
    }
}
