/*
 * List dialog with one row per integer font size in a range, each row showing a formatted label
 * and tagged with the size as a string. The constructor fills both arrays and builds the rows, and
 * create() builds them again.
 */
package app.core;

import android.content.Context;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.editor.v2.preference.dialog.vh.PrefFontSizeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FontSizeDialog extends ListDialogBase {
    public FontSizeDialog(Context context) {
        // The defaults give sizes 9 to 32 inclusive, 24 rows labelled through "%d sp".
        this(context, 9, 32, "%d sp");
    }

    @Override
    public ListDialogBase create() {
        return buildItems();
    }

    public FontSizeDialog buildItems() {
        int viewType = registerViewHolder(PrefFontSizeViewHolder.class);
        List<DialogListAdapter.DialogItem> items = new ArrayList<>();
        int count = getOptionCount();
        for (int i = 0; i < count; i++) {
            DialogListAdapter.DialogItem item = new DialogListAdapter.DialogItem(viewType);
            item.title = this.labels[i];
            item.tag = this.values[i];
            items.add(item);
        }
        setItems(items);
        return this;
    }

    public FontSizeDialog(Context context, int min, int max, String format) {
        super(context);
        // The range is inclusive, so min 9 and max 32 gives 32 - 9 + 1 = 24 entries.
        int count = (max - min) + 1;
        this.labels = new String[count];
        this.values = new String[count];
        for (int i = 0; i < count; i++) {
            int size = min + i;
            this.values[i] = String.valueOf(size);
            this.labels[i] = formatLabel(format, size);
        }
        buildItems();
    }
}
