/*
 * Scene queue whose canRunToday check passes on every day.
 */
package app.core;

public class AlwaysEnabledTask extends SceneQueue {
    public AlwaysEnabledTask(int itemId) {
        super(itemId);
    }

    @Override
    protected boolean canRunToday() {
        return true;
    }
}
