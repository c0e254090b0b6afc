package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.PromptDialog;
import com.pelvorix.android.ui.guesture.GestureLibrary;
import com.pelvorix.android.ui.guesture.GestureNameFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The gestures: turns them on or off, lists the stored ones (each named by the path it opens)
 * with a delete button, and records a new one for the folder the explorer shows (PromptDialog).
 */
public class GestureManageActivity extends ESActivity {
    private ArrayAdapter<String> adapter;
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_manage_activity);
        GestureLibrary.load();

        CheckBox enabled = findViewById(R.id.gesture);
        enabled.setChecked(AppSettings.getInstance().isGestureEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setGestureEnabled(isChecked);
                GestureLibrary.load();
            }
        });

        adapter = new ArrayAdapter<String>(this, R.layout.item_gesture_manage, R.id.text, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final String name = names.get(position);
                ((TextView) row.findViewById(R.id.text)).setText(GestureNameFormatter.getDescription(getContext(), name));
                row.findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GestureLibrary.removeGesture(name);
                        refresh();
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.ListView)).setAdapter(adapter);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                String path = explorer == null ? null : explorer.getCurrentPath();
                PromptDialog prompt = new PromptDialog(GestureManageActivity.this, path == null ? "#home_page#" : path);
                prompt.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refresh();
                    }
                });
                prompt.show();
            }
        });
        refresh();
    }

    private void refresh() {
        names.clear();
        if (GestureLibrary.getGestureNames() != null) {
            names.addAll(GestureLibrary.getGestureNames());
        }
        adapter.notifyDataSetChanged();
    }
}
