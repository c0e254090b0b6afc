package com.fenlerex.screen.recorder.videos.edit.activities.bgpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DrawableIds;
import app.core.VideoEditPlayerInfo;
import app.core.ProjectHolder;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivityTest;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Background picture from the editor hub's tab: a recommended picture, or the user's own photo cropped, then OK, is stored in the project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddBGPictureActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recommendedPictureThenOkIsStoredAsTheBackground() throws Exception {
        Intent intent = VideoEditActivityTest.openTab(folder.newFile("clip.mp4"), 1004);
        AddBGPictureActivity activity = Robolectric.buildActivity(AddBGPictureActivity.class, intent).setup().get();
        // the player prepares, then the recommended tab lists the built-in pictures
        ViewGroup recommended = (ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.durec_add_picture_view_pager)).getChildAt(0);
        RecyclerView list = (RecyclerView) recommended.getChildAt(0);
        VideoEditActivityTest.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.recommended_picture_container).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        VideoEditPlayerInfo.BgImageInfo background = ProjectHolder.get().bgImageInfo;
        assertEquals(2, background.type);
        assertEquals(DrawableIds.dure_background_picture_2, background.resId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownPictureCroppedThenOkIsSavedAsABackgroundFile() throws Exception {
        Intent intent = VideoEditActivityTest.openTab(folder.newFile("clip.mp4"), 1004);
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        File photo = folder.newFile("photo.png");
        Bitmap pixels = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AddBGPictureActivity activity = Robolectric.buildActivity(AddBGPictureActivity.class, intent).setup().get();
        ViewGroup local = (ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.durec_add_picture_view_pager)).getChildAt(1);
        RecyclerView list = (RecyclerView) local.getChildAt(0);
        VideoEditActivityTest.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // the local tab's first tile opens the media picker; the picked photo is cropped in the dialog
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageItem picked = new ImageItem();
        picked.setPath(photo.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<>(List.of(picked))));
        Dialog crop = ShadowDialog.getLatestDialog();
        VideoEditActivityTest.drawUntil(crop, () -> crop.findViewById(ViewIds.durec_part_loading).getVisibility() != View.VISIBLE);
        crop.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();
        VideoEditActivityTest.idleUntil(activity::isFinishing);

        VideoEditPlayerInfo.BgImageInfo background = ProjectHolder.get().bgImageInfo;
        assertEquals(3, background.type);
        assertTrue(background.path.endsWith(".jpg"));
        assertTrue(new File(background.path).length() > 0);
    }
}
