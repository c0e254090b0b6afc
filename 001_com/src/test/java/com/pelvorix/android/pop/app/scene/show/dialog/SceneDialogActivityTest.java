package com.pelvorix.android.pop.app.scene.show.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.newui.PremiumPage;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.FinderFilterManagerTest;
import app.core.SceneShowHelper;

/** O1: a theme-unlock scene shows as a dialog whose buy button opens the premium page; a second scene while one shows is refused. */
@RunWith(RobolectricTestRunner.class)
public class SceneDialogActivityTest {

    @Test
    public void unlockThemeSceneShowsAndItsBuyButtonOpensThePremiumPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InfoUnlockDialog scene = new InfoUnlockDialog();
        scene.sceneType = 5;
        scene.title = "All themes";
        scene.msg = "Unlock every theme";
        scene.lock_Id = "lock_theme";
        scene.iconId = R.drawable.message_item_space_icon;
        SceneShowHelper.showDialog(host, scene);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("declared in the manifest", host.getPackageManager().resolveActivity(intent, 0));
        SceneDialogActivity activity = Robolectric.buildActivity(SceneDialogActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(FinderFilterManagerTest.find(dialog.getWindow().getDecorView(), "All themes").isShown());
        dialog.findViewById(R.id.btn_buy).performClick();
        assertEquals(PremiumPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SceneDialogActivity second = Robolectric.buildActivity(SceneDialogActivity.class, intent).setup().get();
        assertTrue("only one scene dialog at a time", second.isFinishing());
        dialog.dismiss();
    }
}
