/*
 * Shows a full-screen popup with a list of filter groups, three text buttons and a floating add
 * button, and passes their taps and the back key to the FinderFilterManager singleton. The
 * constructor inflates the views, then attaches a FinderAdapter whose group taps come back to
 * onGroupSelected. Callers fill the list with setGroups and open it with show, which rebinds the
 * button texts each time. Only the third text button and the back key close the window here, and
 * the third button also asks the host FileExplorerActivity to open the finder path.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.finder.adapter.FinderAdapter;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ViewUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FinderPopup implements View.OnClickListener, View.OnKeyListener,
        FinderAdapter.OnGroupSelectListener {
    /**
     * Used to inflate views and for resource strings. show casts it to Activity and openFinder
     * checks for FileExplorerActivity, so an Activity is expected.
     */
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private FinderAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView textFirst;
    private TextView textSecond;
    private TextView textThird;
    private FloatingActionButton fabAdd;

    public FinderPopup(Context context) {
        this.context = context;
        // initViews must run first because initAdapter sets the layout manager and adapter on
        // recyclerView, which initViews looks up; the reverse order would dereference a null list.
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new FinderAdapter(context);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Registered after the adapter is attached, so the adapter's group taps reach
        // onGroupSelected on this popup.
        adapter.setListener(this);
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.item_finder_pop_layout, null);
        recyclerView = (RecyclerView) ViewUtils.findView(contentView, R.id.recycler_view);
        textFirst = (TextView) ViewUtils.findView(contentView, R.id.text_first);
        textSecond = (TextView) ViewUtils.findView(contentView, R.id.text_second);
        textThird = (TextView) ViewUtils.findView(contentView, R.id.text_third);
        fabAdd = (FloatingActionButton) ViewUtils.findView(contentView, R.id.fab_add_group);

        // Focus in touch mode lets the root view receive key events, which is how the back key
        // reaches onKey while the popup is showing.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);
        textFirst.setOnClickListener(this);
        textSecond.setOnClickListener(this);
        textThird.setOnClickListener(this);
        fabAdd.setOnClickListener(this);

        popupWindow = new PopupWindow(context);
        // Both dimensions fill the parent, so taps on the empty backdrop land on contentView and
        // go through onClick as a cancel.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置popWindow的背景
        popupWindow.setBackgroundDrawable(null);
        // 设置popWindow的布局界面
        popupWindow.setContentView(contentView);
        // 设置popupWindow里的按钮，得以相应触屏，点击等事件
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    private void openFinder() {
        // Only a FileExplorerActivity context can open the path. With any other context this step
        // does nothing, though the popup has already been dismissed.
        if (context instanceof FileExplorerActivity) {
            FileExplorerActivity activity = (FileExplorerActivity) context;
            activity.openPath("finder://");
        }
    }

    private void bindTexts() {
        // Set on every show rather than once at construction, so the labels are read from the
        // current resources each time the window opens.
        textFirst.setText(context.getString(R.string.screenshot_with_time));
        textSecond.setText(context.getString(R.string.screenshot_with_type));
        textThird.setText(context.getString(R.string.systemstatus_space_left_xp));
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onGroupSelected(FinderGroupData userSelectedGroup, int position) {
        // Redraws only the tapped row, at the position the adapter reported.
        adapter.notifyItemChanged(position);
        // A choice in the Additional group changes which type items may be chosen, so the Type
        // row is redrawn too, not just the tapped row.
        if (userSelectedGroup.type == FinderGroupData.GroupType.Additional) {
            FinderFilterManager.getInstance().refreshAdditional();
            adapter.refreshSelected();
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        if (enabled) {
            popupWindow.setAnimationStyle(R.style.stl_anim);
        } else {
            popupWindow.setAnimationStyle(-1);
        }
    }

    public boolean isShowing() {
        // Guards against a null window, so it is false rather than throwing if the window was
        // never created.
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setGroups(List<FinderGroupData> groups) {
        // Replaces the whole item list and redraws every row, not a single range.
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    public void show(View view) {
        // Returns without showing if there is no context or the activity is finishing, so no
        // window is attached to an activity that is going away.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (popupWindow == null) {
            return;
        }
        bindTexts();
        // The anchor view only supplies the window to attach to. With no gravity at offset 0,0 and
        // full-size dimensions, the popup covers that window.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The first text button, the add button and a tap on the backdrop each call cancel without
        // dismissing here. Any closing after those taps happens elsewhere.
        if (view == textFirst) {
            FinderFilterManager.getInstance().cancel();
        } else if (view == textSecond) {
            // Shows the folder's groups afresh, so OK applies no choice; cancel keeps the applied one.
            FinderFilterManager.getInstance().reloadFilter();
        } else if (view == textThird) {
            // Only confirm opens the finder; cancel closes the window, reset keeps it open.
            FinderFilterManager.getInstance().confirm();
            popupWindow.dismiss();
            openFinder();
        } else if (view == fabAdd) {
            FinderFilterManager.getInstance().cancel();
        } else if (view == contentView) {
            FinderFilterManager.getInstance().cancel();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acts only on ACTION_DOWN, so one back press cancels and dismisses once. Returning true
        // consumes the key so the activity does not also handle it, and every other key returns
        // false and is passed on.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                FinderFilterManager.getInstance().cancel();
                popupWindow.dismiss();
                return true;
            }
        }
        return false;
    }
}
