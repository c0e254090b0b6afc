package com.pelvorix.android.pop.app.scene.show.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.premium.newui.PremiumPage;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle01;
import com.pelvorix.android.pop.app.unlock.UnlockGate;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.ui.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.DialogSceneHandler;
import app.core.FinderFilterManagerTest;
import app.core.GuideNotification;
import app.core.SceneEvent;
import app.core.SceneManager;
import app.core.SceneShowHelper;
import app.core.ViewSettings;

/**
 * A theme-unlock scene shows as a dialog whose buy button opens the premium page and whose watch-ad row shows the
 * wait spinner; a second scene while one shows is refused, and one the queue lacks is reported failed. The new-file guide shows its two switches (scene_dialog_style_02), and its button applies them.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneDialogActivityTest {

    /** The unlock-all-themes scene. */
    private static InfoUnlockDialog themeScene() {
        InfoUnlockDialog scene = new InfoUnlockDialog();
        scene.sceneType = 5;
        scene.title = "All themes";
        scene.msg = "Unlock every theme";
        scene.lock_Id = "lock_theme";
        scene.iconId = R.drawable.message_item_space_icon;
        return scene;
    }

    @Test
    public void unlockThemeSceneShowsAndItsBuyButtonOpensThePremiumPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfoUnlockDialog scene = themeScene();
        SceneShowHelper.showDialog(host, scene);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("declared in the manifest", host.getPackageManager().resolveActivity(intent, 0));
        SceneDialogActivity activity = Robolectric.buildActivity(SceneDialogActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(FinderFilterManagerTest.find(root, "All themes").isShown());
        assertTrue(FinderFilterManagerTest.find(root, host.getString(R.string.action_upgrade_now)).isShown());
        assertTrue(FinderFilterManagerTest.find(root, host.getString(R.string.ad_rewarded_video)).isShown());
        // watching an ad waits behind the spinner of the wait dialog's own layout
        dialog.findViewById(R.id.view_watch_ad).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog);
        assertTrue(((ViewGroup) wait.findViewById(R.id.id_7f09093c)).getChildAt(0) instanceof ProgressBar);
        dialog.findViewById(R.id.btn_buy).performClick();
        assertEquals(PremiumPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SceneDialogActivity second = Robolectric.buildActivity(SceneDialogActivity.class, intent).setup().get();
        assertTrue("only one scene dialog at a time", second.isFinishing());
        dialog.dismiss();
    }

    @Test
    public void aSceneThatCannotShowDoesNotKeepTheNextOneOut() {
        List<Boolean> results = new ArrayList<>();
        SceneManager.getInstance().registerDefaultScenes(); // as the app does once the user agrees
        SceneManager.getInstance().startScene(1, 99, results::add); // no such action in the queue
        assertEquals("the caller hears of the failure", "[false]", results.toString());
        UnlockGate.getInstance().reset(); // a dialog left open by another case holds it
        InfoUnlockDialog unknown = new InfoUnlockDialog();
        unknown.sceneType = 5;
        unknown.sceneActionType = 99; // no dialog is made for this action
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneDialogActivity.class);
        assertTrue(Robolectric.buildActivity(SceneDialogActivity.class,
                new Intent(intent).putExtra("scene_dialog", unknown)).setup().get().isFinishing());

        InfoUnlockDialog scene = themeScene();
        SceneDialogActivity next = Robolectric.buildActivity(SceneDialogActivity.class,
                intent.putExtra("scene_dialog", scene)).setup().get();
        assertFalse(next.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newFileGuideShowsItsSwitchesAndItsButtonAppliesThem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfoShowSceneNotification scene = new InfoShowSceneNotification();
        scene.sceneType = 2;
        scene.sceneActionType = 2;
        FeatureSettings.getInstance().setNewFileNotifyEnabled(false);
        new GuideNotification(host, scene).onStart();
        Robolectric.buildActivity(SceneDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(FinderFilterManagerTest.find(root, host.getString(R.string.guide_switch_new_file_float)).isShown());
        assertTrue(FinderFilterManagerTest.find(root, host.getString(R.string.guide_switch_new_file_notify)).isShown());
        root.findViewById(R.id.id_7f090b44).performClick();
        root.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the float switch was turned off", FeatureSettings.getInstance().isNewFileFloatEnabled());
        assertTrue(FeatureSettings.getInstance().isNewFileNotifyEnabled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleSwitchDialogTellsItsSceneTheSwitchState() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SceneDialogStyle01.InfoShowSceneDialogStyle01 data = new SceneDialogStyle01.InfoShowSceneDialogStyle01();
        data.title = "Clean up";
        data.msg = "Free some space";
        data.switchTxt = "Remind me";
        List<SceneEvent> events = new ArrayList<>();
        StyledSceneDialog dialog = new StyledSceneDialog(host, new DialogSceneHandler(host, data) {
            @Override
            public void handleAction(SceneEvent event) {
                events.add(event);
            }
        }, new SceneDialogStyle01(host, data));
        assertTrue(dialog.canShow());
        dialog.onCreate();
        dialog.showDialog();
        View root = dialog.getWindow().getDecorView();
        root.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
        // the switch starts on; turned off, the next press says so
        root.findViewById(R.id.id_7f090b43).performClick();
        root.findViewById(R.id.button).performClick();
        assertEquals(2, events.size());
        assertTrue(((ViewSettings) events.get(0)).switchChecked);
        assertFalse(((ViewSettings) events.get(1)).switchChecked);
    }
}
