package com.pelvorix.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.HomeEntries;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** function:// edits the home shortcuts: in edit mode a tap takes one off or adds one, OK saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class FunctionPageViewTest {

    /** The shortcut (icon and title) that shows the text, inside view. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View section(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(index);
    }

    @Test
    public void editShortcutsAndSave() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("function://");
        FunctionPageView page = (FunctionPageView) explorer.getCurrentFileGrid();
        page.setFunctionVisible(true);
        RecyclerView list = explorer.findViewById(R.id.function_recyclerview);
        // the page's content is laid out where the grid was, so it shows
        View root = explorer.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(list.getWidth() > 0 && list.getHeight() > 0);

        find(section(list, 0), "Cleaner").performClick();
        View videoGroup = section(list, list.getAdapter().getItemCount() - 1);
        find(videoGroup, "Join videos").performClick();
        explorer.findViewById(R.id.makesure_btn).performClick();

        List<String> keys = Arrays.asList(HomeEntries.getInstance().getTypeKeys());
        assertFalse(keys.toString(), keys.contains("clean"));
        assertTrue(keys.toString(), keys.contains("videostitch") && keys.contains("log"));
    }
}
