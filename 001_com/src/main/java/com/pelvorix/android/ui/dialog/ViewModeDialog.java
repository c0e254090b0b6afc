/*
 * Offers a scrolling dialog of view-mode choices: a top grid of three rows by three icons and a
 * bottom grid of two rows by four items. An adapter fills each slot view for its flat position.
 * Clicks report that position to iconListener for the top grid or itemListener for the bottom
 * grid. Icon clicks made on a tracked path in FileExplorerActivity are also logged as a statistics
 * event. The bottom grid is hidden unless extra options are enabled or unlocked. Subclasses can
 * replace initViews and grey out bottom columns with applyDisabledState.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.work.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.IconGridAdapter;
import com.pelvorix.android.ui.adapter.LabeledIconAdapter;
import com.pelvorix.android.util.PathUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewModeDialog extends AppDialog {

    private LabeledIconAdapter topAdapter;
    protected IconGridAdapter bottomAdapter;

    protected View topGroup;
    protected View topGroupFirst;
    protected View topGroupSecond;
    protected View topGroupThird;

    protected View bottomGroup;
    protected View bottomFirst;
    protected View bottomSecond;

    protected OnItemClickListener itemListener;
    protected OnIconClickListener iconListener;

    ScrollView scrollView;

    /**
     * initViews can be overridden and runs here, before any subclass constructor body or subclass
     * field initializer.
     */
    public ViewModeDialog(Context context) {
        super(context);

        setTitle(2131820671);

        initViews();
    }

    /**
     * Binds one top slot: topAdapter fills the view for the flat position, and the click handler
     * logs that position and forwards it.
     */
    private void bindIconItem(View item, int position) {
        View view = topAdapter.getView(position, item, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs only when the context is the explorer activity and its current path is
                // tracked; the listener call below runs in every case.
                if (mContext instanceof FileExplorerActivity
                        && PathUtils2.isTrackedPath(((FileExplorerActivity) mContext).getCurrentPath())) {
                    String name = "";
                    // Positions follow the 3x3 grid row by row: 0-2 become icon1-icon3, 3-5
                    // list1-list3 and 6-8 detail1-detail3. Any other position leaves the name
                    // empty, and nothing is logged.
                    switch (position) {
                        case 0:
                            name = "icon1";
                            break;
                        case 1:
                            name = "icon2";
                            break;
                        case 2:
                            name = "icon3";
                            break;
                        case 3:
                            name = "list1";
                            break;
                        case 4:
                            name = "list2";
                            break;
                        case 5:
                            name = "list3";
                            break;
                        case 6:
                            name = "detail1";
                            break;
                        case 7:
                            name = "detail2";
                            break;
                        case 8:
                            name = "detail3";
                            break;
                    }
                    // A JSON failure is only printed, so the click still reaches iconListener.
                    try {
                        JSONObject pageObject = new JSONObject();
                        pageObject.put("view", name);
                        if (!TextUtils.isEmpty(name)) {
                            StatisticsManager.getInstance().logEventSafe("sd", pageObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (null != iconListener) {
                    iconListener.onIconClick(position);
                }
            }
        });
    }

    /**
     * Row r holds flat positions 3r to 3r+2, so row 1 binds 3, 4 and 5.
     */
    private void bindTopRow(View groupView, int position) {
        View item = groupView.findViewById(2131297523);
        bindIconItem(item, position * 3);

        item = groupView.findViewById(2131297524);
        bindIconItem(item, position * 3 + 1);

        item = groupView.findViewById(2131297525);
        bindIconItem(item, position * 3 + 2);
    }

    /**
     * Assigns every protected view field and both adapters from one inflated layout; the grid
     * subclass inflates the same layout and assigns the same fields itself.
     */
    protected void initViews() {

        scrollView = (ScrollView) ThemedLayoutInflater.from(mContext).inflate(2131493106, null);

        topGroup = scrollView.findViewById(2131299639);
        topGroupFirst = topGroup.findViewById(2131298788);
        topGroupSecond = topGroup.findViewById(2131298789);
        topGroupThird = topGroup.findViewById(2131298790);

        topAdapter = new LabeledIconAdapter(mContext);

        bindTopRow(topGroupFirst, 0);
        bindTopRow(topGroupSecond, 1);
        bindTopRow(topGroupThird, 2);

        bottomGroup = scrollView.findViewById(2131299083);
        bottomFirst = bottomGroup.findViewById(2131298788);
        bottomSecond = bottomGroup.findViewById(2131298789);

        bottomAdapter = new IconGridAdapter(mContext);

        bindBottomRow(bottomFirst, 0);
        bindBottomRow(bottomSecond, 1);

        setContentView(scrollView);
        // scrollbar
        scrollView.setScrollbarFadingEnabled(false);

        // The single | evaluates both settings; the bottom grid and its divider stay only if
        // either one is true.
        if (!(AppSettings.getInstance().isExtraOptionsEnabled() | AppSettings.getInstance().isExtraOptionsUnlocked())) {
            bottomGroup.setVisibility(View.GONE);
            View divider = scrollView.findViewById(2131299084);
            divider.setVisibility(View.GONE);
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconListener = listener;
    }

    /**
     * Row r holds flat positions 4r to 4r+3, so row 1 binds 4, 5, 6 and 7.
     */
    protected void bindBottomRow(View groupView, int position) {
        View item = groupView.findViewById(2131297523);
        bindBottomItem(item, position * 4);

        item = groupView.findViewById(2131297524);
        bindBottomItem(item, position * 4 + 1);

        item = groupView.findViewById(2131297525);
        bindBottomItem(item, position * 4 + 2);

        item = groupView.findViewById(2131297526);
        bindBottomItem(item, position * 4 + 3);

    }

    /**
     * Clicks report the flat position to itemListener. If no listener has been set, the click does
     * nothing.
     */
    private void bindBottomItem(View item, final int position) {
        View view = bottomAdapter.getView(position, item, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnIconClickListener {
        void onIconClick(int position);
    }

    /**
     * Greys out one bottom column, 0 to 3, in both bottom rows. The column picks the slot id
     * looked up in bottomFirst and bottomSecond; positions outside 0-3 return at once. The
     * text-color lookup searches the whole bottomGroup for that id and uses its first match.
     */
    protected void applyDisabledState(int position) {
        int sp1 = 0;
        int sp2 = 0;
        int sp3 = 0;

        switch (position) {
            case 0:
                sp1 = 2131297523;
                sp2 = 2131297523;
                sp3 = 2131297523;
                break;
            case 1:
                sp1 = 2131297524;
                sp2 = 2131297524;
                sp3 = 2131297524;
                break;
            case 2:
                sp1 = 2131297525;
                sp2 = 2131297525;
                sp3 = 2131297525;
                break;
            case 3:
                sp1 = 2131297526;
                sp2 = 2131297526;
                sp3 = 2131297526;
                break;
            default:
                return;
        }

        // Any exception from a lookup, cast or call is caught and printed; steps done before it
        // stay applied.
        try {
            View child1 = bottomFirst.findViewById(sp1);

            final View child4 = bottomSecond.findViewById(sp2);

            child1.setEnabled(false);
            child4.setEnabled(false);
            TextView t1 = bottomGroup.findViewById(sp3);
            t1.setTextColor(Color.GRAY);

            ESImageView v1 = child1.findViewById(R.id.icon);
            ESImageView v4 = child4.findViewById(R.id.icon);
            // From Jelly Bean on the icons are made translucent; older versions get a
            // LightingColorFilter instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v1.setTranslucent(true);
                v4.setTranslucent(true);
            } else {

                ColorFilter filter = new LightingColorFilter(1, 0xFF888888);
                v1.setColorFilter(filter);
                v4.setColorFilter(filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
