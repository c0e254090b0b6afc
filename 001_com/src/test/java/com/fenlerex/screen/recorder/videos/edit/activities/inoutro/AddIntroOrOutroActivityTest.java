package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import android.os.Environment;
import android.widget.EditText;
import app.core.ProjectHolder;
import app.core.StoragePaths;
import app.core.TemplateParserTest;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivityTest;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Intro and outro from the editor hub's tab: the first intro template is chosen, its title edited (and locked while the intro plays), and OK stores both in the project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddIntroOrOutroActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    static final String TEMPLATES = "{\"intro\":[{\"templateName\":\"clean\",\"order\":1,"
            + "\"horizontal\":{\"imageUrl\":\"h.png\",\"elements\":[{\"name\":\"title\",\"frame\":{\"width\":0.5,\"top\":0.2,\"left\":0.25},"
            + "\"text\":{\"gravity\":17,\"size\":24,\"color\":\"#ffffff\",\"lineSpacing\":1}}]},"
            + "\"vertical\":{\"imageUrl\":\"v.png\",\"elements\":[{\"name\":\"title\",\"frame\":{\"width\":0.8,\"top\":0.3,\"left\":0.1},"
            + "\"text\":{\"gravity\":17,\"size\":24,\"color\":\"#ffffff\",\"lineSpacing\":1}}]}}],\"outro\":[]}";

    @Test
    public void firstIntroTemplateWithEditedTitleIsStored() throws Exception {
        File video = folder.newFile("clip.mp4");
        Intent intent = VideoEditActivityTest.openTab(video, 1008);
        hostTemplates();

        AddIntroOrOutroActivity activity = Robolectric.buildActivity(AddIntroOrOutroActivity.class, intent).setup().get();
        IntroOutroTemplateContainer container = activity.getPlayer().getIntroAndOutroContainer();
        // the intro's view is the container's first child, the outro's the second
        VideoEditActivityTest.idleUntil(() -> container.getChildAt(0).findViewById(ViewIds.closable_edittext) != null);
        EditText title = container.getChildAt(0).findViewById(ViewIds.closable_edittext);
        title.setText("My trip");
        // while the intro plays, its text box is not editable and its close button is hidden
        activity.findViewById(ViewIds.edit_media_controller_play_btn).performClick();
        VideoEditActivityTest.idleUntil(() -> !title.isEnabled());
        assertFalse(title.isEnabled());
        assertEquals(View.GONE, container.getChildAt(0).findViewById(ViewIds.closable_close_button).getVisibility());
        activity.findViewById(ViewIds.durec_save).performClick();

        VideoEditPlayerInfo.IntroOutroInfo intro = ProjectHolder.get().introAndOutroInfo.introInfo;
        assertEquals("clean", intro.hTemplateName);
        assertEquals("My trip", intro.vTextElements.get(0).content);
        assertEquals("My trip", intro.hTextElements.get(0).content);
        assertNotNull(intro.bitmap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopeningWithTheStoredTemplateIntroLeavesOnBackWithoutAskingToSave() throws Exception {
        Intent intent = VideoEditActivityTest.openTab(folder.newFile("clip.mp4"), 1008);
        hostTemplates();
        AddIntroOrOutroActivity first = Robolectric.buildActivity(AddIntroOrOutroActivity.class, intent).setup().get();
        VideoEditActivityTest.idleUntil(() -> first.getPlayer().getIntroAndOutroContainer().getChildAt(0).findViewById(ViewIds.closable_edittext) != null);
        first.findViewById(ViewIds.durec_save).performClick();
        assertEquals("clean", ProjectHolder.get().introAndOutroInfo.introInfo.hTemplateName);

        AddIntroOrOutroActivity again = Robolectric.buildActivity(AddIntroOrOutroActivity.class, intent).setup().get();
        VideoEditActivityTest.idleUntil(() -> again.getPlayer().getIntroAndOutroContainer().getChildAt(0).findViewById(ViewIds.closable_edittext) != null);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** The host's remote config holds the intro template list; its downloads put each template's art in the edit folders. */
    private static void hostTemplates() throws Exception {
        TemplateParserTest.hostConfig(TEMPLATES);
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        for (String side : new String[] {"Vertical", "Horizontal"}) {
            File dir = new File(StoragePaths.PathResolver.getPathsFor("/IntroOutro/Intro/" + side).get(0));
            dir.mkdirs();
            new File(dir, "clean.png").createNewFile();
        }
    }

    @Test
    public void withoutRemoteTemplatesThePickedPictureBecomesTheIntro() throws Exception {
        Intent intent = VideoEditActivityTest.openTab(folder.newFile("clip.mp4"), 1008);
        // the file manager hosts the editor: its config answers nothing for slot 11, so no templates
        File picture = folder.newFile("card.png");
        Bitmap pixels = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AddIntroOrOutroActivity activity = Robolectric.buildActivity(AddIntroOrOutroActivity.class, intent).setup().get();
        VideoEditActivityTest.idleUntil(() -> activity.findViewById(ViewIds.edit_video_loading).getVisibility() != View.VISIBLE);
        RecyclerView intros = (RecyclerView) ((ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.durec_add_intro_outro_view_pager)).getChildAt(0)).getChildAt(0);
        assertEquals(1, intros.getAdapter().getItemCount());
        intros.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageItem picked = new ImageItem();
        picked.setPath(picture.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<>(List.of(picked))));
        Dialog crop = ShadowDialog.getLatestDialog();
        VideoEditActivityTest.drawUntil(crop, () -> crop.findViewById(ViewIds.v_part_loading).getVisibility() != View.VISIBLE);
        crop.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        VideoEditPlayerInfo.IntroOutroInfo intro = ProjectHolder.get().introAndOutroInfo.introInfo;
        assertEquals(picture.getPath(), intro.localSelectedBitmapPath);
        assertNotNull(intro.hBitmap);
        assertTrue(activity.isFinishing());

        // reopened, the stored picture is the selection again, so Back leaves without asking to save
        AddIntroOrOutroActivity again = Robolectric.buildActivity(AddIntroOrOutroActivity.class, intent).setup().get();
        VideoEditActivityTest.idleUntil(() -> again.findViewById(ViewIds.edit_video_loading).getVisibility() != View.VISIBLE);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
