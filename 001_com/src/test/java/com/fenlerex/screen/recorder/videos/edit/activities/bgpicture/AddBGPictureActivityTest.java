package com.fenlerex.screen.recorder.videos.edit.activities.bgpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DrawableIds;
import app.core.VideoEditPlayerInfo;
import app.core.ProjectHolder;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivityTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Background picture (M8) from the editor hub's tab: a recommended picture, then OK, is stored in the project. */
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
}
