package com.pelvorix.android.pop.app.scene.show.fullScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.SceneShowListener;
import app.core.SceneManager;

/** A full-screen scene shows its banner lines and button; the button goes on to the target, a scene without a button fails. */
@RunWith(RobolectricTestRunner.class)
public class SceneFullScreenActivityTest {
    private final List<String> reports = new ArrayList<>();

    /** A scene listener that notes each report as "shown" or "failed" with the scene's two types. */
    public static SceneShowListener record(List<String> reports) {
        return new SceneShowListener() {
            @Override
            public void onShowFailed(int groupId, int itemId) {
                reports.add("failed " + groupId + "/" + itemId);
            }

            @Override
            public void onShown(int groupId, int itemId) {
                reports.add("shown " + groupId + "/" + itemId);
            }
        };
    }

    private SceneFullScreenActivity show(InfoShowSceneFullScreenStyle02 scene, Intent target) {
        SceneManager.getInstance().addListener(record(reports));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneFullScreenActivity.class)
                .putExtra("scene_full_screen", scene).putExtra("target_intent", target);
        return Robolectric.buildActivity(SceneFullScreenActivity.class, intent).setup().get();
    }

    private static InfoShowSceneFullScreenStyle02 scene(String btn) {
        InfoShowSceneFullScreenStyle02 scene = new InfoShowSceneFullScreenStyle02();
        scene.sceneType = 3;
        scene.sceneActionType = 7;
        scene.title = "Storage almost full";
        scene.msg = "2.1 GB of junk found";
        scene.msg02 = "12 large videos";
        scene.btn = btn;
        return scene;
    }

    @Test
    public void sceneShowsAndItsButtonOpensTheTarget() {
        Intent target = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class).putExtra("path", "clean://");
        SceneFullScreenActivity activity = show(scene("Clean now"), target);
        assertEquals("[shown 3/7]", reports.toString());
        assertEquals("Storage almost full", ((TextView) activity.findViewById(R.id.txt_fs_title)).getText().toString());
        assertEquals("12 large videos", ((TextView) activity.findViewById(R.id.txt_content02)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_content03).getVisibility());

        activity.findViewById(R.id.btn_action).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("clean://", started.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sceneWithoutButtonFailsAndCloses() {
        SceneFullScreenActivity activity = show(scene(""), null);
        assertEquals("[failed 3/7]", reports.toString());
        assertTrue(activity.isFinishing());
    }
}
