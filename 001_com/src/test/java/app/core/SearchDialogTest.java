package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** B10: the search dialog hands on the folder and the chosen size range as a search pattern; cancel hands on nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class SearchDialogTest {

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void sizeRangeGoesIntoThePattern() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Intent start = new Intent().putExtra("CURRENT_WORKING_PATH", "/storage/Documents").putExtra("SEARCH_TABID", 2);
        Intent[] result = new Intent[1];
        new SearchDialog(explorer, start).setResultListener(r -> result[0] = r).show();
        BaseDialog2 search = (BaseDialog2) ShadowDialog.getLatestDialog();

        ((View) search.findViewById(R.id.id_7f090a60).getParent()).performClick();
        BaseDialog2 sizes = (BaseDialog2) ShadowDialog.getLatestDialog();
        findList(sizes.getWindow().getDecorView()).performItemClick(null, 3, 3);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("searchPath=/storage/Documents&&minSize=1048576&&maxSize=16777216&&recursion=true",
                result[0].getStringExtra("SEARCH_PATTERN"));
        assertEquals(2, result[0].getIntExtra("SEARCH_TABID", 0));

        result[0] = null;
        new SearchDialog(explorer, start).setResultListener(r -> result[0] = r).show();
        ((BaseDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(result[0]);
    }
}
