package com.pelvorix.android.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.zenberix.runtime.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The explorer opens on the home page (category entrances, shortcuts); an entrance opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class HomePageViewTest {

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsEntrancesAndShortcutsAndOpensPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View home = explorer.findViewById(R.id.view_home);
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(home, texts);
        assertTrue(texts.toString(), texts.contains("Images") && texts.contains("Music"));
        assertTrue(texts.toString(), texts.contains("Recent files") && texts.contains("More"));
        // the favourites card's header, which opens the favourites page, says what it is
        assertTrue(texts.toString(), texts.contains(explorer.getString(R.string.home_favorite_title)));

        explorer.findViewById(R.id.entrance_photo).performClick();
        assertTrue(explorer.getCurrentFileGrid() instanceof ImageFileGridViewWrapper);
        assertEquals(ImageFileGridViewWrapper.BUCKETS, explorer.getCurrentPath());
    }
}
