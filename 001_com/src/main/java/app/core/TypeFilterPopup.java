/*
 * A popup shown below an anchor view that lets the user pick one of six file-type filters: "all",
 * image, music, video, apk and document. The constructor stores the anchor and parent views, then
 * setupViews sizes the window from the parent's bounds, inflates the content and fills maps keyed
 * by the type string: clickable row to type, type to icon view, and type to its normal, selected
 * and tintable icon resources. One shared click listener switches the old selection's icon back to
 * normal, highlights the new one, dismisses the window and calls onTypeSelected; subclasses supply
 * that method and onCancel. showAtAnchor places the window and sizes a background piece relative
 * to the anchor.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.R;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * PopupWindow for choosing a file type filter
 */
public abstract class TypeFilterPopup extends PopupWindow implements View.OnKeyListener {
    /**
     * Content view
     */
    private View popupContent;
    /**
     * Cancel button layout
     */
    private LinearLayout cancelLayout;
    /**
     * Footer view
     */
    private View footerView;
    /**
     * Parent view
     */
    private View parentView;
    /**
     * Anchor view
     */
    private View anchorView;
    /**
     * Value subtracted from the parent view width for the popup width
     */
    private int margin;
    /**
     * Cached bounds of the measured view in the window
     */
    private Rect anchorBounds;
    private Context context;
    /**
     * The default selection is "all", and the click listener reads this field to know which icon
     * to switch back to normal.
     */
    private String selectedType = "all";
    /**
     * Maps each clickable row to its type key, so the shared listener can tell which row was
     * tapped.
     */
    private Map<View, String> viewToType = new HashMap<View, String>();
    /**
     * Type key to the icon view that shows the normal or the highlighted image.
     */
    private Map<String, ImageView> typeIcons = new HashMap<String, ImageView>();
    private Map<String, Integer> normalIcons = new HashMap<String, Integer>();
    private Map<String, Integer> selectedIcons = new HashMap<String, Integer>();
    private Map<String, Integer> drawableResources = new HashMap<String, Integer>();

    public TypeFilterPopup(Context context, View rView, View aView, String selectedType) {
        super(context);
        this.margin = 6;
        this.context = context;

        // The parent view must be set before setupViews, which measures it to work out the window
        // width.
        setAnchorView(aView);
        setParentView(rView);

        setupViews();
        // With a null type, selectedType stays "all" but no icon is switched to its highlighted
        // image.
        if (selectedType != null) {
            setSelectedType(selectedType);
        }
    }

    /**
     * Gets the view boundary in the window, measured only once
     *
     * @param v view to measure
     */
    private Rect measureAnchorBounds(View v) {
        // Bounds are computed on the first call and cached, so later changes to the view's
        // position or size are not picked up. Example: window location (10, 200) and measured size
        // 700 by 96 give the rectangle (10, 200, 710, 296).
        if (anchorBounds == null) {
            anchorBounds = new Rect();
            int[] location = new int[2];
            v.getLocationInWindow(location);
            anchorBounds = new Rect(location[0], location[1], location[0]
                    + v.getMeasuredWidth(), location[1] + v.getMeasuredHeight());
        }
        return anchorBounds;
    }

    /**
     * Set up the view and listener
     */
    private void setupViews() {
        // Set up popupwindow parameters
        setWindowLayoutMode(0, 0);
        // Called for its side effect of filling anchorBounds, which the next line reads. A
        // 720-pixel-wide parent gives a window width of 720 - 6 = 714.
        measureAnchorBounds(parentView);
        // Popupwindow width + margin value = parent view width
        setWidth(anchorBounds.right - anchorBounds.left - margin);
        // Set the animation
        setAnimationStyle(2131886092);
        // Load Popupwindow view content
        LayoutInflater inflator = ThemedLayoutInflater.from(context);
        View content = inflator.inflate(2131493660, null);
        popupContent = content.findViewById(R.id.pop_container);
        // Measuring with zero specs lets the content report its natural height, which then becomes
        // the window height.
        popupContent.measure(0, 0);
        setHeight(popupContent.getMeasuredHeight());
        setContentView(content);
        // Three background image pieces; showAtAnchor later resizes the first one to line up with
        // the anchor.
        ImageView bg1 = (ImageView) popupContent.findViewById(R.id.bg11);
        ImageView bg2 = (ImageView) popupContent.findViewById(R.id.bg12);
        ImageView bg3 = (ImageView) popupContent.findViewById(R.id.bg13);
        bg1.setBackgroundDrawable(context.getResources().getDrawable(2131232980));
        bg2.setBackgroundDrawable(context.getResources().getDrawable(2131232981));
        bg3.setBackgroundDrawable(context.getResources().getDrawable(2131232982));


        // This cast requires the container's layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupContent.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Popup window background
        setBackgroundDrawable(context.getResources().getDrawable(2131231033));
        /**
         * Set button listener
         */
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check covers a selectedType that setSelectedType accepted but that has
                // no entry in the icon maps.
                Integer normalID = normalIcons.get(selectedType);
                if (normalID != null) {
                    typeIcons.get(selectedType).setImageDrawable(ThemeManager.getInstance().getDrawable(normalID));
                }
                // The tapped row is always a key in viewToType, since only rows registered here
                // get this listener.
                selectedType = viewToType.get(v);
                typeIcons.get(selectedType).setImageDrawable(ThemeManager.getInstance().getDrawable(selectedIcons.get(selectedType)));
                // The window is dismissed before the subclass callback runs.
                dismiss();
                onTypeSelected(selectedType);
            }
        };

        LinearLayout LinearLayout01 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout01);
        LinearLayout01.setOnClickListener(listener);
        // The highlighted icon ID is also stored in drawableResources, which getTypeDrawable tints.
        viewToType.put(LinearLayout01, "all");
        typeIcons.put("all", (ImageView) LinearLayout01.findViewById(R.id.ImageView01));
        normalIcons.put("all", 2131232976);
        selectedIcons.put("all", 2131232977);
        drawableResources.put("all", 2131232977);

        LinearLayout LinearLayout02 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout02);
        LinearLayout02.setOnClickListener(listener);
        viewToType.put(LinearLayout02, "image");
        typeIcons.put("image", (ImageView) LinearLayout02.findViewById(R.id.ImageView06));
        normalIcons.put("image", 2131232985);
        selectedIcons.put("image", 2131232986);
        drawableResources.put("image", 2131232986);

        LinearLayout LinearLayout03 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout03);
        LinearLayout03.setOnClickListener(listener);
        viewToType.put(LinearLayout03, "music");
        typeIcons.put("music", (ImageView) LinearLayout03.findViewById(R.id.ImageView07));
        normalIcons.put("music", 2131232987);
        selectedIcons.put("music", 2131232988);
        drawableResources.put("music", 2131232988);

        LinearLayout LinearLayout04 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout04);
        LinearLayout04.setOnClickListener(listener);
        viewToType.put(LinearLayout04, "video");
        typeIcons.put("video", (ImageView) LinearLayout04.findViewById(R.id.ImageView08));
        normalIcons.put("video", 2131232989);
        selectedIcons.put("video", 2131232990);
        drawableResources.put("video", 2131232990);

        LinearLayout LinearLayout05 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout05);
        LinearLayout05.setOnClickListener(listener);
        viewToType.put(LinearLayout05, "apk");
        typeIcons.put("apk", (ImageView) LinearLayout05.findViewById(R.id.ImageView02));
        normalIcons.put("apk", 2131232978);
        selectedIcons.put("apk", 2131232979);
        drawableResources.put("apk", 2131232979);

        LinearLayout LinearLayout06 = (LinearLayout) popupContent.findViewById(R.id.LinearLayout06);
        LinearLayout06.setOnClickListener(listener);
        viewToType.put(LinearLayout06, "document");
        typeIcons.put("document", (ImageView) LinearLayout06.findViewById(R.id.ImageView04));
        normalIcons.put("document", 2131232983);
        selectedIcons.put("document", 2131232984);
        drawableResources.put("document", 2131232984);

        footerView = popupContent.findViewById(R.id.footer);
        cancelLayout = (LinearLayout) popupContent.findViewById(R.id.cancel_layout);
        // Cancel only dismisses the window and calls onCancel; the current selection and its icons
        // stay as they are.
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });

        // Lets the popup window take focus while it is shown.
        setFocusable(true);
    }

    protected abstract void onCancel();

    protected abstract void onTypeSelected(String type);

    private void setAnchorView(View v) {
        anchorView = v;
    }

    /**
     * A null type falls back to "all". Any other type must be one of the six registered keys, or
     * the unboxing of the map result throws a NullPointerException.
     */
    public Drawable getTypeDrawable(String type) {
        if (type == null) {
            type = "all";
        }

        return ThemeManager.getInstance().getTintedDrawable(drawableResources.get(type).intValue(), 2131100504);
    }

    /**
     * The content is measured again and the window height reset, so the window follows the cancel
     * row being shown or hidden.
     */
    public void setCancelVisibility(int visible) {
        cancelLayout.setVisibility(visible);

        popupContent.measure(0, 0);
        setHeight(popupContent.getMeasuredHeight());
    }

    /**
     * The previous selection's icon is switched back to normal first, so at most one row shows a
     * highlighted icon. An unknown type is still stored, but no icon is highlighted for it.
     */
    public void setSelectedType(String type) {
        if (selectedType != null) {
            Integer drawableID = normalIcons.get(selectedType);
            if (drawableID != null) {
                typeIcons.get(selectedType).setImageDrawable(ThemeManager.getInstance().getDrawable(drawableID));
            }
        }
        if (type == null) {
            type = "all";
        }
        selectedType = type;
        Integer drawableID = selectedIcons.get(selectedType);
        if (drawableID != null) {
            typeIcons.get(selectedType).setImageDrawable(ThemeManager.getInstance().getDrawable(drawableID));
        }
    }

    /**
     * The title and its divider are hidden or shown together, and the height is measured again
     * afterwards.
     */
    public void setTitleVisibility(int visible) {
        View v = popupContent.findViewById(R.id.title);
        v.setVisibility(visible);
        v = popupContent.findViewById(R.id.divider);
        v.setVisibility(visible);

        popupContent.measure(0, 0);
        setHeight(popupContent.getMeasuredHeight());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setFooterVisibility(int visible) {
        footerView.setVisibility(visible);
    }

    public void setParentView(View v) {
        parentView = v;
    }

    /**
     * Display the Popupwindow
     */
    public void showAtAnchor() {
        // Works in window coordinates so the anchor and parent x positions can be compared
        // directly. Example: an anchor 90 wide at x 300 and a parent at x 10 give xOff = 60 + 300
        // - 10 = 350. With a 20-pixel middle background piece, splitX = 340, and the first
        // background piece's width becomes 340 - 3 = 337.
        int[] location = new int[2];
        // Gets the position of the anchor view in the window
        anchorView.getLocationInWindow(location);
        int anchposx = location[0];

        // Gets the parent view location
        parentView.getLocationInWindow(location);
        int parentPosx = location[0];
        // Split point at two-thirds of the anchor width, relative to the parent view
        int xOff = 2 * anchorView.getWidth() / 3 + anchposx - parentPosx;
        // Get the button separator position;
        int splitX = xOff
                - context.getResources().getDrawable(2131232981)
                .getIntrinsicWidth() / 2;
        ImageView div = (ImageView) popupContent.findViewById(R.id.bg11);
        ViewGroup.LayoutParams params = div.getLayoutParams();
        // Half the margin sits on each side of the window, so it is subtracted here to match the
        // window's inset.
        params.width = splitX - margin / 2;
        // Align the popup with the parent view
        showAsDropDown(anchorView, -(anchposx - parentPosx - margin / 2), 12);

    }
}
