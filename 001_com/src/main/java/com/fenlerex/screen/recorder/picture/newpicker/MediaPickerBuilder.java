/*
 * Collects picker options through chained setters and launches the media picker activity from
 * start(). Plain values travel as intent extras. The filter and result listener objects go through
 * the activity's static setters just before startActivity, so they must be set on the builder
 * before start() is called. A value of -1 marks an option as unset.
 */
package com.fenlerex.screen.recorder.picture.newpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MediaPickerBuilder {
    private Context context;
    private int dataType;
    private int minCount;
    private int maxCount;
    private int function;
    private boolean singleSelect;
    private boolean multiSelect;
    private SingleSelectFilter singleSelectFilter;
    private MultiSelectFilter multiSelectFilter;
    private PickResultListener resultListener;

    /**
     * Every count, the type and the function start at -1 (unset), and the picker starts in
     * single-select mode.
     */
    public MediaPickerBuilder(Context context) {
        this.context = context;
        dataType = -1;
        maxCount = -1;
        minCount = -1;
        function = -1;
        singleSelect = true;
        multiSelect = false;
    }

    public MediaPickerBuilder setResultListener(PickResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public MediaPickerBuilder setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * Function 2 implies at least two picks unless a minimum is already set. setFunction(2) alone
     * gives 2, setMinCount(1).setFunction(2) keeps 1, and a later setMinCount still overrides it.
     */
    public MediaPickerBuilder setFunction(int function) {
        this.function = function;
        if (function == 2 && minCount == -1) {
            minCount = 2;
        }
        return this;
    }

    public MediaPickerBuilder setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /**
     * The two flags are always kept opposite, so exactly one selection mode is on.
     */
    public MediaPickerBuilder setMultiSelect(boolean multiSelect) {
        this.singleSelect = !multiSelect;
        this.multiSelect = multiSelect;
        return this;
    }

    public MediaPickerBuilder setMultiSelectFilter(MultiSelectFilter filter) {
        this.multiSelectFilter = filter;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, NewMediaPickerActivity.class);
        // Launching from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("data_type", dataType);
        // Unset counts are left out, so the activity falls back to its own -1 default.
        if (minCount != -1) {
            intent.putExtra("min_count", minCount);
        }
        if (maxCount != -1) {
            intent.putExtra("max_count", maxCount);
        }
        intent.putExtra("function", function);
        intent.putExtra("single_select", singleSelect);
        intent.putExtra("multi_select", multiSelect);

        // Objects cannot ride in these extras, so they are handed over through static fields; only
        // non-null ones are passed.
        if (singleSelectFilter != null) {
            NewMediaPickerActivity.setSingleSelectFilter(singleSelectFilter);
        }
        if (multiSelectFilter != null) {
            NewMediaPickerActivity.setMultiSelectFilter(multiSelectFilter);
        }

        if (resultListener != null) {
            NewMediaPickerActivity.setResultListener(resultListener);
        }

        context.startActivity(intent);
    }

}
