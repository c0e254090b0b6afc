/*
 * Builds scene dialogs from an InfoShowSceneDialog with two lookups. An action provider chosen by
 * sceneActionType makes the dialog content, and a style provider chosen by dialogStyle makes its
 * look. Both results are wrapped in a StyledSceneDialog. Providers are registered once, when the
 * lazily created singleton is built. The static create method handles action type 0 directly and
 * sends every other type through the singleton.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.StyledSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.UnlockThemeDialogStyle;
import com.pelvorix.android.pop.app.unlock.UnlockDialogItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneDialogFactory {
    /**
     * Volatile, so the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile SceneDialogFactory instance;
    private List<DialogSceneFactory> actions;
    private List<DialogStyleProvider> styles;

    /**
     * The lists must exist before the register methods add to them.
     */
    private SceneDialogFactory() {
        this.actions = new ArrayList();
        this.styles = new ArrayList();
        registerActions();
        registerStyles();
    }

    public static SceneDialogFactory getInstance() {
        if (instance == null) {
            synchronized (SceneDialogFactory.class) {
                if (instance == null) {
                    instance = new SceneDialogFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Registration order is lookup order: createDialog takes the first provider whose supports
     * accepts the type.
     */
    private void registerActions() {
        this.actions.add(new BasicSceneProvider());
        this.actions.add(new DialogSceneProvider());
        this.actions.add(new UnlockDialogSceneFactory());
    }

    /**
     * The same first-match rule applies to styles, so an earlier factory hides later ones that
     * accept the same dialogStyle.
     */
    private void registerStyles() {
        this.styles.add(new SceneDialogStyle01Factory());
        this.styles.add(new SceneDialogStyleFactory());
        this.styles.add(new DialogStyleFactory());
        this.styles.add(new InfoShowDialogStyleFactory());
    }

    /**
     * Returns null for a null argument, when no action provider supports sceneActionType, or when
     * no style provider supports dialogStyle.
     */
    public synchronized StyledSceneDialog createDialog(Context context, InfoShowSceneDialog infoShowSceneDialog) {
        SceneDialogHelp sceneDialog;
        if (context != null) {
            if (infoShowSceneDialog != null) {
                Iterator<DialogSceneFactory> it = this.actions.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        sceneDialog = null;
                        break;
                    }
                    DialogSceneFactory next = it.next();
                    if (next.supports(infoShowSceneDialog.sceneActionType)) {
                        sceneDialog = next.create(context, infoShowSceneDialog);
                        break;
                    }
                }
                if (sceneDialog == null) {
                    return null;
                }
                Iterator<DialogStyleProvider> it2 = this.styles.iterator();
                BaseDialogStyle baseDialogStyle = null;
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    DialogStyleProvider next2 = it2.next();
                    if (next2.supports(infoShowSceneDialog.dialogStyle)) {
                        baseDialogStyle = next2.create(context, infoShowSceneDialog);
                        break;
                    }
                }
                if (baseDialogStyle == null) {
                    return null;
                }
                return new StyledSceneDialog(context, sceneDialog, baseDialogStyle);
            }
        }
        return null;
    }

    public static SceneDialog create(Context context, InfoShowSceneDialog data) {
        if (null == context || null == data) {
            return null;
        }
        // Type 0 returns the unlock item with the unlock theme style without consulting the
        // registered providers. Any other type, for example 3, goes through createDialog and may
        // come back null.
        if (data.sceneActionType == 0) {
            return new StyledSceneDialog(context, new UnlockDialogItem(context, data), new UnlockThemeDialogStyle(context, data));
        }
        return SceneDialogFactory.getInstance().createDialog(context, data);
    }
}
