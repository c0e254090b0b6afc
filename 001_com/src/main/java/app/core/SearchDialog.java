/*
 * Builds a search dialog with a size row and a date row and returns the chosen criteria as an
 * Intent to a registered listener. Each row is a FilterOption subclass that shows a single-choice
 * list loaded from a string array. Picking a preset writes bounds straight into the dialog's
 * shared sizeRange or dateRange. Picking the final entry opens a second dialog for a custom
 * from/to range, which is inserted back into the list as a new entry. A bound of -1 means no
 * limit. On the positive button the positive bounds, the search path from the launching Intent and
 * a recursion flag are joined into a SEARCH_PATTERN string, while the negative button closes
 * without calling the listener.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Construct with a Context and the launching Intent, optionally set a listener, then call show;
 * the constructor builds the whole dialog at once, so the Intent must already carry the working
 * path.
 */
public class SearchDialog {
    /**
     * Receives an Intent holding SEARCH_PATTERN and SEARCH_TABID; it is called only from the
     * positive button, never on the negative one.
     */
    public static interface ResultListener {
        public void onResult(Intent intent);
    }

    /**
     * Ties one TextView to a list of choices and to an optional custom-range dialog; subclasses
     * turn a choice index or a typed range into bounds on the dialog's shared Range objects.
     */
    abstract class FilterOption {
        /**
         * Index into the range dialog's unit array for the from field, set through MaxUnitPicker;
         * minUnitIndex plays the same part for the to field.
         */
        int maxUnitIndex;
        int minUnitIndex;
        /**
         * Mutable copy of the resource array so custom ranges can be inserted; applyRange inserts
         * before the final element, so the final element stays the entry that opens the range
         * dialog.
         */
        protected List<String> choices;
        /**
         * Last applied choice, restored when the range dialog is backed out of; it is only set to
         * an index below the final, dialog-opening entry.
         */
        protected int selectedIndex = 0;
        protected int titleRes;
        protected TextView valueView;

        /**
         * Opens the choice list when the row is tapped, passing the index of the shown text as the
         * checked item, or -1 when that text is not in the list.
         */
        class ChoiceOpener implements View.OnClickListener {
            final FilterOption owner;
            final TextView valueView;

            class ChoiceSelected implements DialogInterface.OnClickListener {
                final ChoiceOpener opener;

                ChoiceSelected(ChoiceOpener choiceopener) {
                    opener = choiceopener;
                }

                @Override
                public void onClick(DialogInterface dialoginterface, int which) {
                    // The row shows the picked text first, so for the final entry it carries that
                    // label while the range dialog is open; onOptionSelected then applies bounds
                    // or opens that dialog.
                    opener.valueView.setText((CharSequence) opener.owner.choices.get(which));
                    
                    owner.onOptionSelected(which, opener.owner.choices.get(which));
                    dialoginterface.dismiss();
                }
            }

            ChoiceOpener(FilterOption filteroption, SearchDialog outer, TextView view) {
                owner = filteroption;
                valueView = view;
            }

            @Override
            public void onClick(View view) {
                AppDialog.Builder builder = new AppDialog.Builder(context);
                builder.setTitle(titleRes);
                builder.setSingleChoiceItems(choices.toArray(new String[0]), choices.indexOf(valueView.getText()), new ChoiceSelected(this));
                builder.show();
            }
        }

        class MaxUnitChosen implements DialogInterface.OnClickListener {
            final MaxUnitPicker picker;

            MaxUnitChosen(MaxUnitPicker maxunitpicker) {
                picker = maxunitpicker;
            }

            @Override
            public void onClick(DialogInterface dialoginterface, int which) {
                // Stores the chosen unit for the from field and relabels its button; the index is
                // read again only when the range dialog's positive button is pressed.
                picker.owner.maxUnitIndex = which;
                picker.button.setText(picker.units[picker.owner.maxUnitIndex]);
                dialoginterface.dismiss();
            }
        }

        class MaxUnitPicker implements View.OnClickListener {
            final String[] units;
            final FilterOption owner;
            final Button button;

            MaxUnitPicker(FilterOption filteroption, String[] main, Button button) {
                owner = filteroption;
                units = main;
                this.button = button;
            }

            /**
             * Opens a single-choice list of the units, pre-checked at the current from-field unit.
             */
            @Override
            public void onClick(View view) {
                AppDialog.Builder builder = new AppDialog.Builder(context);
                builder.setTitle(2131823500);
                builder.setSingleChoiceItems(units, owner.maxUnitIndex, new MaxUnitChosen(this));
                builder.show();
            }
        }

        class MinUnitChosen implements DialogInterface.OnClickListener {
            final MinUnitPicker picker;

            MinUnitChosen(MinUnitPicker minunitpicker) {
                picker = minunitpicker;
            }

            @Override
            public void onClick(DialogInterface dialoginterface, int which) {
                picker.owner.minUnitIndex = which;
                picker.button.setText(picker.units[picker.owner.minUnitIndex]);
                dialoginterface.dismiss();
            }
        }

        class MinUnitPicker implements View.OnClickListener {
            final String[] units;
            final FilterOption owner;
            final Button button;

            MinUnitPicker(FilterOption filteroption, String[] main, Button button) {
                owner = filteroption;
                units = main;
                this.button = button;
            }

            /**
             * Same as the from-side picker, but for the to field and minUnitIndex.
             */
            @Override
            public void onClick(View view) {
                AppDialog.Builder builder = new AppDialog.Builder(context);
                builder.setTitle(2131823500);
                builder.setSingleChoiceItems(units, owner.minUnitIndex, new MinUnitChosen(this));
                builder.show();
            }
        }

        /**
         * Loads the choices from the string-array resource and makes the whole row clickable when
         * the view has a parent, falling back to the view itself.
         */
        FilterOption(TextView view, int resourceId, int rid) {
            titleRes = rid;
            choices = new ArrayList();
            choices.addAll(Arrays.asList(context.getResources().getStringArray(resourceId)));

            TextView consText = view;
            ChoiceOpener op = new ChoiceOpener(this, SearchDialog.this, consText);
            LinearLayout linearLayout = (LinearLayout) view.getParent();
            if (linearLayout != null) {
                linearLayout.setOnClickListener(op);
            } else {
                view.setOnClickListener(op);
            }
            choices.size();
            valueView = view;
        }

        /**
         * Builds, without showing, the custom-range dialog: two number fields with unit buttons,
         * pre-filled with from and to unless they are -1; callers pass defaults such as 128 and
         * 512 for size.
         */
        protected AppDialog.Builder buildRangeDialog(final String[] units, String title, final int from, final int to) {
            View dialogView = ThemedLayoutInflater.from(context).inflate(2131493658, null);
            final Button fromUnits = (Button) dialogView.findViewById(2131298909);
            final Button toUnits = (Button) dialogView.findViewById(2131298907);
            // Each build resets both units to the last one, so the size dialog always starts on MB
            // and the date dialog on its only unit.
            if (units.length > 0) {
                minUnitIndex = units.length - 1;
                maxUnitIndex = units.length - 1;
            }
            toUnits.setOnClickListener(new MinUnitPicker(this, units, toUnits));
            toUnits.setText(units[minUnitIndex]);
            fromUnits.setOnClickListener(new MaxUnitPicker(this, units, fromUnits));
            fromUnits.setText(units[maxUnitIndex]);
            final EditText fromEdit = (EditText) dialogView.findViewById(2131298906);
            final EditText toEdit = (EditText) dialogView.findViewById(2131298905);
            if (from > -1) {
                fromEdit.setText(from + "");
            }
            if (to > -1) {
                toEdit.setText(to + "");
            }
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setMessage(title);
            builder.setView(dialogView);
            builder.setPositiveButton(2131821189, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int which) {
                    int toValue = 0;
                    int fromValue = 0;
                    try {
                        // Empty or non-numeric input is caught and left as 0, which ends up as no
                        // bound on that side in the built pattern.
                        fromValue = Integer.parseInt(fromEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    try {
                        toValue = Integer.parseInt(toEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    applyRange(fromValue, units[maxUnitIndex], toValue, units[minUnitIndex]);
                    dialoginterface.dismiss();
                }
            });
            builder.setNegativeButton(2131821184, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int which) {
                    // Backing out restores the previous choice and re-applies it, since
                    // ChoiceSelected already put the range entry's label on the row.
                    valueView.setText((CharSequence) choices.get(selectedIndex));
                    onOptionSelected(selectedIndex, valueView.getText());
                    dialoginterface.dismiss();
                }
            });
            builder.setCancelable(true);
            // Dismissing by back or an outside touch behaves like the negative button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialoginterface) {
                    valueView.setText((CharSequence) choices.get(selectedIndex));
                    onOptionSelected(selectedIndex, valueView.getText());
                }
            });
            return builder;
        }

        protected int optionCount() {
            return choices.size();
        }

        /**
         * Inserts the range text as a new choice before the final entry and selects it; from 128
         * MB to 512 MB gives "128 MB - 512 MB", and a from of 0 gives " - 512 MB".
         */
        protected void applyRange(int from, String fromUnits, int to, String toUnits) {
            String text = "";
            if (from > 0) {
                text = from + " " + fromUnits;
            }
            text = text + " - ";
            if (to > 0) {
                text = text + to + " " + toUnits;
            }
            choices.add(choices.size() - 1, text);
            // The slot just filled is optionCount() - 2, because the final entry moved up by one.
            selectedIndex = optionCount() - 2;
            valueView.setText(choices.get(selectedIndex));
        }

        abstract void onOptionSelected(int index, Object userdata);
    }

    /**
     * Date bounds are epoch milliseconds counted back from midnight today, so the smaller count of
     * days sets max and the larger sets min.
     */
    class DateFilter extends FilterOption {
        private String customLabel;
        private String daysLabel;
        int month = 1;
        final SearchDialog outer;
        private int year = 2011;

        DateFilter(SearchDialog dialog, TextView sizeFrom, int nArray, int rid) {
            super(sizeFrom, nArray, rid);
            outer = dialog;
        }
        Calendar calendar = null;
        /**
         * Built once and then reused, so every bound in this filter counts from the same midnight;
         * year, month and day are overwritten on that first call.
         */
        private Calendar getCalendar() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(year, month, day, 0, 0, 0);
            }
            return calendar;
        }

        @Override
        protected void applyRange(int from, String fromUnits, int to, String toUnits) {
            // Both date bounds are cleared before recomputing, so a side left at 0 stays
            // unbounded.
            outer.dateRange.min = -1;
            outer.dateRange.max = -1;
            if (from > 0) {
                // From 365 gives max = midnight today minus 365 × 86400000 ms, the later end of
                // the range.
                outer.dateRange.max = getCalendar().getTimeInMillis() - (from * DATE_DAY_MS);
            }
            if (to > 0) {
                // The "to" field is the larger number of days back and sets the earlier bound; a
                // value of 0 or less leaves that side unbounded.
                outer.dateRange.min = getCalendar().getTimeInMillis() - (to * DATE_DAY_MS);
            }
            // The base class then adds and selects the label text.
            super.applyRange(from, fromUnits, to, toUnits);
        }

        /**
         * Reads the leading number of a label such as "13 Days" by cutting before the days label,
         * or else before the second label; returns -1 for blank text or when neither label follows
         * some text. Labels are reloaded from resources on each call.
         */
        long parseDateOffset(String day) {
            long fromOffset = -1;
            daysLabel = outer.context.getString(2131821239);
            customLabel = outer.context.getString(2131821240);
            if (day == null || day.trim().length() < 1) {
                return fromOffset;
            }
            int footOffset = day.indexOf(daysLabel);
            if (footOffset > 0) {
                fromOffset = CommonUtils.parseLongString(day.substring(0, footOffset));
            } else {
                footOffset = day.indexOf(customLabel);
                if (footOffset > 0) {
                    fromOffset = CommonUtils.parseLongString(day.substring(0, footOffset));
                }
            }
            return fromOffset;
        }

        @Override
        void onOptionSelected(int index, Object userdata) {
            daysLabel = outer.context.getString(2131821239);
            customLabel = outer.context.getString(2131821240);
            // Every index but the final one applies a preset or a stored custom range; the final
            // one opens the range dialog with 365 to 730 days pre-filled.
            if (index < optionCount() - 1) {
                selectedIndex = index;
                outer.dateRange.min = -1;
                outer.dateRange.max = -1;
                if (index == 0) {
                    outer.dateRange.min = -1;
                    outer.dateRange.max = -1;
                } else if (index == 1) {
                    // Index 1 spans midnight today to the present moment; index 2 spans
                    // yesterday's midnight to today's.
                    outer.dateRange.min = getCalendar().getTimeInMillis();
                    outer.dateRange.max = Calendar.getInstance().getTimeInMillis();
                } else if (index == 2) {
                    outer.dateRange.min = getCalendar().getTimeInMillis() - DATE_DAY_MS;
                    outer.dateRange.max = getCalendar().getTimeInMillis();
                } else if (index == 3) {
                    // The day of week counts Sunday as 1, so the start of the week here is
                    // Sunday midnight: on a Wednesday, 3 days back.
                    outer.dateRange.min = getCalendar().getTimeInMillis() - ((getCalendar().get(Calendar.DAY_OF_WEEK) - 1) * DATE_DAY_MS);
                    outer.dateRange.max = Calendar.getInstance().getTimeInMillis();
                } else if (index == 4) {
                    // For the day of month, the 10th gives midnight today minus 9 days, the
                    // first of the month.
                    outer.dateRange.min = getCalendar().getTimeInMillis() - ((getCalendar().get(Calendar.DAY_OF_MONTH) - 1) * DATE_DAY_MS);
                    outer.dateRange.max = Calendar.getInstance().getTimeInMillis();
                } else if (index == 5) {
                    // Counting back by the day of year yields midnight on 1 January of the
                    // current year.
                    outer.dateRange.min = getCalendar().getTimeInMillis() - ((getCalendar().get(Calendar.DAY_OF_YEAR) - 1) * DATE_DAY_MS);
                    outer.dateRange.max = Calendar.getInstance().getTimeInMillis();
                } else if (index == 6) {
                    outer.dateRange.min = -1;
                    // Index 6 leaves min open and caps max at midnight on 1 January, so only dates
                    // before the current year match.
                    outer.dateRange.max = getCalendar().getTimeInMillis() - ((getCalendar().get(Calendar.DAY_OF_YEAR) - 1) * DATE_DAY_MS);
                } else {
                    // Higher indexes are custom entries inserted by applyRange, so their label
                    // text is parsed back into bounds.
                    parseDateRange((String) userdata);
                }
            } else {
                buildRangeDialog(new String[]{daysLabel}, outer.context.getString(2131823171), 365, 730).show();
            }
        }

        int day = 1;
        /**
         * 24 × 60 × 60 × 1000 = 86400000 ms per day; being long, it keeps products such as 730
         * days (63072000000 ms) from overflowing int.
         */
        long DATE_DAY_MS = 86400000L;
        /**
         * Turns a custom label back into date bounds; "13 Days - " splits into one element because
         * trailing empty strings are dropped, so it takes the one-offset branch.
         */
        void parseDateRange(String date) {
            String[] offsets = date.split(" - ");
            if (offsets == null || offsets.length != 2) {
                if (date.startsWith(" - ")) {
                    // only an upper offset, such as " - 31 Days"
                    outer.dateRange.max = getCalendar().getTimeInMillis() - parseDateOffset(offsets[0]) * DATE_DAY_MS;
                } else {
                    // only a lower offset, such as "13 Days - "
                    outer.dateRange.max = getCalendar().getTimeInMillis() - parseDateOffset(offsets[0]) * DATE_DAY_MS;
                }
            } else {
                // both offsets given
                outer.dateRange.min = getCalendar().getTimeInMillis() - parseDateOffset(offsets[1]) * DATE_DAY_MS;
                // For "365 Days - 730 Days", max is 365 days and min 730 days before midnight
                // today.
                outer.dateRange.max = getCalendar().getTimeInMillis() - parseDateOffset(offsets[0]) * DATE_DAY_MS;
            }
        }
    }

    /**
     * Size bounds are bytes, with KB as 1024 bytes and MB as 1048576.
     */
    class SizeFilter extends FilterOption {
        final SearchDialog outer;

        SizeFilter(SearchDialog dialog, TextView sizeFrom, int nArray, int rid) {
            super(sizeFrom, nArray, rid);
            outer = dialog;
        }

        @Override
        protected void applyRange(int from, String fromUnits, int to, String toUnits) {
            // The from value sets min and the to value sets max; 128 MB gives 128 × 1048576 =
            // 134217728. A unit other than KB or MB leaves that bound as it was.
            if ("KB".equalsIgnoreCase(fromUnits)) {
                outer.sizeRange.min = from * 1024L;
            } else if ("MB".equalsIgnoreCase(fromUnits)) {
                outer.sizeRange.min = from * 1048576L;
            }
            if ("KB".equalsIgnoreCase(toUnits)) {
                outer.sizeRange.max = to * 1024L;
            } else if ("MB".equalsIgnoreCase(toUnits)) {
                outer.sizeRange.max = to * 1048576L;
            }
            super.applyRange(from, fromUnits, to, toUnits);
        }

        void parseSizeRange(String sizerange) {
            // "128 MB - " splits into one element because trailing empty strings are dropped, so
            // it sets only min.
            String[] sizes = sizerange.split(" - ");
            if (sizes == null || sizes.length != 2) {
                if (sizerange.startsWith(" - ")) {
                    // only an upper size
                    outer.sizeRange.max = parseSize(sizes[0]);
                } else {
                    // only a lower size
                    outer.sizeRange.min = parseSize(sizes[0]);
                }
            } else {
                // both sizes given
                outer.sizeRange.min = parseSize(sizes[0]);
                // " - 512 MB" splits into an empty first element, so parseSize gives min -1 and
                // only max is bounded.
                outer.sizeRange.max = parseSize(sizes[1]);
            }
        }

        /**
         * KB is searched before MB and the number is the text before the unit, so "512 MB" gives
         * 512 × 1048576; blank text, no unit, or a unit at the start returns -1.
         */
        long parseSize(String size) {
            long totalsize = -1;
            if (size != null && size.trim().length() >= 1) {
                int kbindex = size.indexOf("KB");
                if (kbindex > 0) {
                    totalsize = CommonUtils.parseLongString(size.substring(0, kbindex)) * 1024L;
                } else {
                    int gbindex = size.indexOf("MB");
                    if (gbindex > 0) {
                        totalsize = CommonUtils.parseLongString(size.substring(0, gbindex)) * 1048576L;
                    }
                }
            }
            return totalsize;
        }

        @Override
        void onOptionSelected(int index, Object userdata) {
            if (index < optionCount() - 1) {
                selectedIndex = index;
                outer.sizeRange.min = -1;
                outer.sizeRange.max = -1;
                // Index 0 leaves both bounds at -1; indexes 1 to 5 are fixed bands: up to 100 KB
                // (102400), 100 KB to 1 MB, 1 to 16 MB, 16 to 128 MB, and 128 MB upward.
                if (index == 1) {
                    outer.sizeRange.min = 0;
                    outer.sizeRange.max = 102400L;
                } else if (index == 2) {
                    outer.sizeRange.min = 102400L;
                    outer.sizeRange.max = 1048576L;
                } else if (index == 3) {
                    outer.sizeRange.min = 1048576L;
                    outer.sizeRange.max = 16777216L;
                } else if (index == 4) {
                    outer.sizeRange.min = 16777216L;
                    outer.sizeRange.max = 134217728L;
                } else if (index == 5) {
                    outer.sizeRange.min = 134217728L;
                    outer.sizeRange.max = -1;
                } else {
                    parseSizeRange((String) userdata);
                }
            } else {
                // The final entry opens the range dialog with KB and MB units, pre-filled 128 to
                // 512.
                buildRangeDialog(new String[]{"KB", "MB"}, outer.context.getString(2131823187), 128, 512).show();
            }
        }
    }

    /**
     * Read by the inner filter classes to build dialogs and load resources.
     */
    Context context;
    private String searchPath;
    private ResultListener resultListener;
    private TableLayout dialogView;
    private Intent intent;
    private AppDialog dialog;

    /**
     * The intent must carry CURRENT_WORKING_PATH, and its extras must hold SEARCH_TABID by the
     * time the positive button is pressed.
     */
    public SearchDialog(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        buildDialog();
    }

    private TextView sizeText = null;
    private TextView dateText = null;
    /**
     * Written by the filters and read when the positive button builds the pattern, where only
     * values above 0 are emitted.
     */
    SearchCriteria.Range sizeRange = new SearchCriteria.Range();
    SearchCriteria.Range dateRange = new SearchCriteria.Range();

    private Intent getIntent() {
        return intent;
    }

    private void buildDialog() {
        // Inflated before the dialog is created so bindOptionViews can find the rows in the same
        // view the dialog shows.
        dialogView = (TableLayout) ThemedLayoutInflater.from(context).inflate(2131493657, null);
        AppDialog.Builder sb = new AppDialog.Builder(context);
        sb.setTitle(2131820652);
        sb.setView(dialogView);
        sb.setPositiveButton(2131821189, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle outExtras = new Bundle();
                StringBuilder sb = new StringBuilder();

                // Pairs are joined with "&&", e.g.
                // searchPath=/data&&minSize=1048576&&maxSize=16777216&&recursion=true for the 1 to
                // 16 MB band.
                sb.append("searchPath").append("=").append(searchPath);
                // A bound of 0 or -1 is left out, so the min of 0 from size index 1 adds nothing.
                if (sizeRange.min > 0) {
                    sb.append("&&").append("minSize").append("=").append(sizeRange.min);
                }
                if (sizeRange.max > 0) {
                    sb.append("&&").append("maxSize").append("=").append(sizeRange.max);
                }
                if (dateRange.min > 0) {
                    sb.append("&&").append("minDate").append("=").append(dateRange.min);
                }
                if (dateRange.max > 0) {
                    sb.append("&&").append("maxDate").append("=").append(dateRange.max);
                }
                sb.append("&&").append("recursion").append("=").append("true");

                outExtras.putString("SEARCH_PATTERN", sb.toString());
                Intent data = new Intent();
                data.putExtras(outExtras);
                data.putExtras(data);
                // SEARCH_TABID is copied from the launching intent so the result carries the same
                // tab id it was started with.
                data.putExtra("SEARCH_TABID", (getIntent().getExtras()).getInt("SEARCH_TABID"));
                deliverResult(data);
            }
        });
        sb.setNegativeButton(2131821184, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null result skips the listener but still dismisses the dialog.
                deliverResult(null);
            }
        });
        // Created but not shown; it appears only when show is called.
        dialog = sb.create();
        loadSearchPath();
        bindOptionViews();
    }

    private void bindOptionViews() {
        sizeText = (TextView) dialogView.findViewById(2131298912);
        dateText = (TextView) dialogView.findViewById(2131298895);
        // Rows start on element 0 of their arrays, matching selectedIndex 0, which both filters
        // treat as no bound.
        sizeText.setText(context.getResources().getStringArray(2130903064)[0]);
        dateText.setText(context.getResources().getStringArray(2130903063)[0]);
        // The filters are not kept in fields; the click listeners they install on the rows keep
        // them reachable.
        new SizeFilter(this, sizeText, 2130903064, 2131823188);
        new DateFilter(this, dateText, 2130903063, 2131823172);
    }

    private void loadSearchPath() {
        searchPath = getIntent().getStringExtra("CURRENT_WORKING_PATH");
        try {
            if (PathUtils2.isLocalPath(searchPath)) {
                String canonicalPath = new File(searchPath).getCanonicalPath();
                // A local path is replaced by its canonical form when that differs; any exception
                // keeps the path as passed in the intent.
                if (canonicalPath != null && canonicalPath.length() > 0 && !searchPath.equals(canonicalPath)) {
                    searchPath = canonicalPath;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses in every case, and calls the listener only for a non-null result with a listener
     * set.
     */
    public void deliverResult(Intent result) {
        if (result != null && resultListener != null) {
            resultListener.onResult(result);
        }
        dialog.dismiss();
    }

    /**
     * Returns this so setting the listener and calling show can be chained.
     */
    public SearchDialog setResultListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
