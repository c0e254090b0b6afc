/*
 * Keeps a single selected (group, item) pair, with zero meaning unset, and pushes it into a cached
 * TaskRunner scene through setWidth and setHeight. A new pair replaces the current one when
 * nothing is selected or the current pair no longer resolves to a scene. Otherwise the new pair
 * must itself resolve and win on a larger queue count, or on a higher category when the counts are
 * equal.
 */
package app.core;

public class SelectionTracker {
    private TaskRunner cachedPage;
    private int groupId = 0;
    private int itemId = 0;

    private void applySelection() {
        // The target scene is looked up in scene group 3 by type 0x2710 and then reused. While it
        // is not found, each call tries again and the pair is only stored.
        if (cachedPage == null) {
            SceneQueue pageQueue = SceneManager.getInstance().getScene(3);
            cachedPage = pageQueue == null ? null : (TaskRunner) pageQueue.findSceneByType(0x2710);
        }
        if (cachedPage != null) {
            cachedPage.setWidth(groupId);
            cachedPage.setHeight(itemId);
        }
    }

    public void select(int newGroupId, int newItemId) {
        // A zero in either argument is ignored, because zero marks "no selection".
        if (newGroupId == 0 || newItemId == 0) {
            return;
        }

        if (groupId == 0 || itemId == 0) {
            groupId = newGroupId;
            itemId = newItemId;
            applySelection();
            return;
        }

        SceneQueue sceneQueue = SceneManager.getInstance().getScene(groupId);
        AbstractSceneUnlocker sceneUnlocker = sceneQueue == null ? null : sceneQueue.findSceneByType(itemId);
        if (sceneQueue == null || sceneUnlocker == null) {
            groupId = newGroupId;
            itemId = newItemId;
            applySelection();
            return;
        }

        SceneQueue newSceneQueue = SceneManager.getInstance().getScene(newGroupId);
        AbstractSceneUnlocker newSceneUnlocker = newSceneQueue == null ? null : newSceneQueue.findSceneByType(newItemId);
        // A candidate that does not resolve leaves the current pair as it is and returns without
        // reapplying it.
        if (newSceneQueue == null || newSceneUnlocker == null) {
            return;
        }

        // A larger queue count wins first; on equal counts a higher category wins. Ties keep the current
        // selection.
        if (sceneQueue.getCount() < newSceneQueue.getCount()) {
            groupId = newGroupId;
            itemId = newItemId;
        } else if (sceneQueue.getCount() == newSceneQueue.getCount()
                && sceneUnlocker.getCategory() < newSceneUnlocker.getCategory()) {
            groupId = newGroupId;
            itemId = newItemId;
        }

        applySelection();
    }

    /**
     * Resets the pair without calling applySelection, so the scene keeps the last values until the
     * next select.
     */
    public void clear() {
        this.groupId = 0;
        this.itemId = 0;
    }

}
