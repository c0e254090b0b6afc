/*
 * Shows the document extensions stored in AppSettings and lets the user add, delete or clear them.
 * The adapter's list is filled from AppSettings, and each change goes to both places: a single
 * delete and the clear-all button edit the settings and the list in place. The add dialog writes
 * only to the settings, and the list is rebuilt from them when the dialog closes. The list object
 * is created once in setupList and refilled in place later, so the adapter is never replaced.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dialog.TextInputDialog;

import java.util.ArrayList;
import java.util.List;

public class DocumentExtModifyList extends ESActivity {
    private ListView listView;

    private ExtensionListAdapter adapter;
    private TextView titleView;
    private TextView messageView;

    private void setupList() {

        listView = (ListView) findViewById(R.id.ListView);
        List<String> items = new ArrayList<String>();
        AppSettings.getInstance().fillDocumentExts(items);
        adapter = new ExtensionListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setItemsCanFocus(true);
    }

    /**
     * Refills the same list the adapter holds instead of making a new one, so the adapter shows
     * the new items after notifyDataSetChanged.
     */
    private void refreshList() {
        adapter.getItems().clear();
        AppSettings.getInstance().fillDocumentExts(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ext_modify_list);
        setTheme(R.style.Theme_dialog_Alert);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.empty_docs);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(R.string.message_empty_docs);

        setTitle(R.string.title_ext_list);

        Button btnOK = (Button) findViewById(R.id.btn_positive);
        btnOK.setFocusable(true);
        // The positive button removes every stored extension and empties the list on screen
        // without reloading it.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSettings.getInstance().clearDocumentExts();

                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        });

        View btnAdd = findViewById(R.id.btn_add);
        btnAdd.setFocusable(true);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddDialog(DocumentExtModifyList.this);
            }
        });
        // setupList runs last; the button listeners use adapter only when clicked, and by then it
        // exists.
        setupList();
    }

    protected void onResume() {
        super.onResume();
    }

    public void showAddDialog(Context c) {

        // A result goes straight into AppSettings; the list catches up only in onDismiss, so an
        // added extension appears once the dialog closes, in the order fillDocumentExts returns.
        TextInputDialog d = new TextInputDialog(this);
        d.setCallback(new TextInputDialog.StringCallback() {
            public void onResult(String result) {
                AppSettings.getInstance().addDocumentExt(result);
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, cancel included, so the list is rebuilt from settings
                // whether or not anything was added.
                refreshList();
            }
        });
        d.show();
    }

    /**
     * Keeps a row's child views in its tag, so recycled rows skip findViewById.
     */
    private static class ItemViewHolder {
        ImageView icon;
        TextView label;
        ImageView deleteButton;
    }

    public final class ExtensionListAdapter extends BaseAdapter {

        public ExtensionListAdapter(Context context, List<String> documentExts) {
            mInflater = ThemedLayoutInflater.from(context);
            mItems = documentExts;
        }

        private LayoutInflater mInflater;
        private List<String> mItems;

        public List<String> getItems() {
            return mItems;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        /**
         * Ids are positions, so they shift when an item above is removed.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ext_modify_list_item, null);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                // The icon is hidden once, when the row is created; recycled rows keep it hidden.
                holder.icon.setVisibility(View.GONE);
                holder.label = (TextView) convertView.findViewById(R.id.text);

                holder.deleteButton = ((ImageView) convertView.findViewById(R.id.mask));
                holder.deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_del));
                holder.deleteButton.setFocusable(true);
                // The row itself is not focusable, which leaves focus to the delete button, and
                // setItemsCanFocus lets that button be reached inside the list.
                convertView.setFocusable(false);

                convertView.setTag(holder);
            }
            else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final String item = mItems.get(position);
            // The listener is set on every bind because recycled rows show different items; it
            // captures this row's string.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AppSettings.getInstance().removeDocumentExt(item);
                    // List.remove(Object) drops the first equal string, so if "pdf" is listed
                    // twice only one row goes.
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }

            });
            holder.label.setText(item);

            return convertView;
        }

    }
}
