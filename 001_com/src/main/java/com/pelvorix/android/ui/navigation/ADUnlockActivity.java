/*
 * Screen listing items that can be unlocked, with a dropdown that filters the list by type.
 * onCreate sets the layout, builds the views and shows a splash dialog. Tapping the dropdown opens
 * a popup list, and the chosen item updates the label and the adapter's page type, then refreshes
 * the list. While the popup is open the arrow is rotated to 0 degrees and a window is dimmed;
 * dismissing the popup restores both. A successful result for request code 4128 is passed back to
 * the caller.
 */
package com.pelvorix.android.ui.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.app.premium.SplashDialogManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.recycler.PopupListAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DensityUtils;

/**
 * 广告解锁页.
 */
public class ADUnlockActivity extends HomeAsBackActivity {
    private RecyclerView recyclerView;
    /**
     * Created on the first dropdown tap and reused after that.
     */
    private PopupWindow popupWindow;
    private LinearLayout dropdownLayout;
    /**
     * Null until a popup item is chosen; until then initViews falls back to the all-types label.
     */
    private String selectedLabel;
    private ImageView arrowView;
    private PopupListAdapter popupAdapter;
    private ADUnlockAdapter listAdapter;
    private TextView titleView;

    /**
     * Builds the 250dp-wide popup, shows it below the given view and wires item clicks and dismiss
     * handling; togglePopup calls it only once.
     */
    private void showPopup(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_list_layout, null);

        popupAdapter = new PopupListAdapter(this);
        ListView popupListView = contentView.findViewById(R.id.popup_list);
        popupListView.setAdapter(popupAdapter);

        popupWindow = new PopupWindow(contentView, DensityUtils.dpToPx(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_categry));
        // The popup is outside-touchable, has a background set and is focusable, so a tap outside
        // it dismisses the popup and fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupListAdapter.PopupItem item = (PopupListAdapter.PopupItem) parent.getAdapter().getItem(position);
                // Dismissing first runs the dismiss listener, which resets the arrow and window
                // alpha before the list is refreshed.
                popupWindow.dismiss();
                int pageType = item.type;
                // Type 1 takes its label from a resource id written as a literal. Type 0 and any
                // other value fall back to the all-types label, but the adapter still receives the
                // raw type.
                switch (pageType) {
                    case 1:
                        selectedLabel = getString(2131822211);
                        break;
                    case 0:
                    default:
                        selectedLabel = getString(R.string.type_all);
                        break;
                }
                titleView.setText(selectedLabel);
                listAdapter.setPageType(pageType);
                listAdapter.refreshItems();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(arrowView, 180);
                setWindowAlpha(1f);
            }
        });
    }

    private void initViews() {
        dropdownLayout = findViewById(R.id.drop_down_layout);
        LinearLayout tabi = findViewById(R.id.tab_layout);
        tabi.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.search_button_color));
        arrowView = findViewById(R.id.each_option_arrow);
        ViewCompat.setRotation(arrowView, 180);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePopup(view);
            }
        });
        titleView = findViewById(R.id.type_label);
        if (selectedLabel != null) {
            titleView.setText(selectedLabel);
        } else {
            titleView.setText(getString(R.string.type_all));
        }
        recyclerView = findViewById(R.id.list);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Created with 0, the type the popup maps to the all-types label shown above.
        listAdapter = new ADUnlockAdapter(this, 0);
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * Changes the alpha of the window of the activity returned by
     * FileExplorerActivity.getInstance(), and does nothing when that is null. A value of 0.5 dims
     * it while the popup is open, and 1 restores it.
     */
    private void setWindowAlpha(float alpha) {
        Activity activity = FileExplorerActivity.getInstance();
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The arrow rotation and dimming are applied on every open, including when the cached popup is
     * reopened.
     */
    private void togglePopup(View view) {
        if (popupWindow == null) {
            showPopup(view);
        } else {
            popupWindow.showAsDropDown(view);
        }
        ViewCompat.setRotation(arrowView, 0);
        setWindowAlpha(0.5f);
    }

    @Override
    protected ActionBar createActionBar() {
        Toolbar toolbar = findViewById(R.id.es_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeHelper().getColor(R.color.es_text_body));
        return getSupportActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for request code 4128 the activity reports OK to its own caller and closes;
        // any other result leaves it open.
        if (requestCode == 4128 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, which finds its views in it.
        setContentView(R.layout.activity_unlock);
        setTitle(R.string.watch_ad_activity_title_2);
        initViews();

        SplashDialogManager.getInstance().show(this, "unlock");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's unlock listener when the screen is destroyed.
        listAdapter.unregisterUnlockListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tints the back drawable white each time the activity starts.
        getSupportActionBar().setHomeAsUpIndicator(
                ThemeManager.getInstance().getTintedDrawable(
                        getBackDrawable(), R.color.white));
    }

    @Override
    protected boolean shouldShowToolbarMenu() {
        return false;
    }
}
