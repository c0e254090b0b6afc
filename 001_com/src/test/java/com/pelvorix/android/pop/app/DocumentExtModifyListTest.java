package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.TextInputDialog;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The document extensions list: added, deleted and cleared, as saved in AppSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class DocumentExtModifyListTest {

    private static List<String> shown(DocumentExtModifyList screen) {
        ListView list = screen.findViewById(R.id.ListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static void add(DocumentExtModifyList screen, String ext) {
        screen.findViewById(R.id.btn_add).performClick();
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView())).setText(ext);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addDeleteAndClear() {
        DocumentExtModifyList screen = Robolectric.buildActivity(DocumentExtModifyList.class).setup().get();
        assertTrue(shown(screen).contains("pdf"));

        add(screen, " md ");
        add(screen, "   ");
        List<String> saved = new ArrayList<>();
        AppSettings.getInstance().fillDocumentExts(saved);
        assertEquals("md", saved.get(saved.size() - 1));
        assertEquals(saved, shown(screen));

        ListView list = screen.findViewById(R.id.ListView);
        list.getAdapter().getView(saved.indexOf("pdf"), null, list).findViewById(R.id.mask).performClick();
        AppSettings.getInstance().fillDocumentExts(saved);
        assertFalse(saved.contains("pdf"));
        assertFalse(shown(screen).contains("pdf"));

        screen.findViewById(R.id.btn_positive).performClick();
        AppSettings.getInstance().fillDocumentExts(saved);
        assertEquals("[]", shown(screen).toString());
    }
}
