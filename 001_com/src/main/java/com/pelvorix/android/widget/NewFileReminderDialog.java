package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.FileTypeLogUtils;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.viewHolder.LogNewFileReminderViewHolder;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Dialog asking which file types should trigger new-file reminders, with a "don't remind again"
 * box. The chosen types are saved as the new-file notification settings.
 */
public class NewFileReminderDialog extends Dialog {

    private final Context context;
    private final List<LogChooseFileTypeItem> items;
    private final boolean[] checked;
    private CheckBox noRemindBox;

    public NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> fileTypeItems) {
        super(context);
        this.context = context;
        this.items = fileTypeItems;
        checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = items.get(i).isChecked;
        }
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /** Back keeps the settings as they were, and the "don't remind" choice. */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                saveNoRemind();
            }
            return false;
        }
    };

    private void initViews() {
        View layout = LayoutInflater.from(context).inflate(R.layout.log_set_file_type_reminder, null);
        setContentView(layout);
        noRemindBox = layout.findViewById(R.id.new_file_reminder_no_remind);
        RecyclerView list = layout.findViewById(R.id.new_file_reminder_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<LogNewFileReminderViewHolder>() {
            @NonNull
            @Override
            public LogNewFileReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new LogNewFileReminderViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.log_set_new_file_reminder_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull LogNewFileReminderViewHolder holder, int position) {
                LogChooseFileTypeItem item = items.get(position);
                holder.icon.setImageResource(item.icon);
                holder.label.setText(item.textId);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(checked[position]);
                holder.checkBox.setOnCheckedChangeListener((box, isChecked) -> checked[position] = isChecked);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        layout.findViewById(R.id.new_file_reminder_cancel).setOnClickListener(v -> {
            StatisticsManager.getInstance().logEventValue("filetype_newfile_dialog_cancel", "cancel");
            saveNoRemind();
            dismiss();
        });
        layout.findViewById(R.id.new_file_reminder_confirm).setOnClickListener(v -> {
            StatisticsManager.getInstance().logEventValue("filetype_newfile_dialog_click", "click");
            saveNoRemind();
            onConfirm();
        });
    }

    /** With no type checked a toast asks for one and the dialog stays open. */
    private void onConfirm() {
        HashMap<Integer, Integer> types = new HashMap<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                types.put(items.get(i).type, items.get(i).type);
            }
        }
        if (types.isEmpty()) {
            ToastUtils.show(context, context.getString(R.string.log_new_file_reminder_none), Toast.LENGTH_LONG);
            return;
        }
        dismiss();
        FileTypeLogUtils.saveNotifySettings(context, types);
        ToastUtils.show(context, context.getString(R.string.log_new_file_reminder_saved), Toast.LENGTH_LONG);
    }

    private void saveNoRemind() {
        if (noRemindBox.isChecked()) {
            FeatureSettings.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
        }
    }

    /** Fits the dialog into the screen: 80% of its height in landscape, 90% else. */
    public void adjustHeight() {
        if (!isShowing()) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int height = context.getResources().getDisplayMetrics().heightPixels;
        params.height = (int) (height * (ScreenUtils.isLandscape(context) ? 0.8 : 0.9));
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        adjustHeight();
    }
}
