/*
 * Horizontal font picker that shows one sample for each cloud font already cached on disk, and
 * downloads the rest in the background. The constructor reads the cloud list and the cached
 * name-to-path map, builds three table rows through initViews and refreshFontItems, then starts
 * downloads for uncached names. Each valid finished download is registered with FontFileManager
 * and appended through addFontItem. Clicks highlight the sample and pass a TypefaceWrapper built
 * from the cached path to the listener. The path map is shared by building, clicking, downloading
 * and default lookup.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.ColorRes;
import app.core.DebugFlags;
import app.core.DimenRes;
import app.core.FontDownloadRequest;
import app.core.FontFileManager;
import app.core.StringIds;
import app.core.ViewIds;

import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.CloudFontLoader.CloudFontInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FontView extends HorizontalScrollView implements View.OnClickListener {
    private static final String TAG = "fontview";

    /**
     * Tag key under which each sample view stores its font name; onClick and findViewByFontName
     * read the name back with it.
     */
    private final int viewTagKey = ViewIds.font_typeface_image_view_id;

    // the number of font items added so far
    private int itemCount;

    private TableLayout tableLayout;
    private TableRow firstRow;
    private TableRow secondRow;
    private TableRow thirdRow;
    private Context context;

    // size
    private int screenWidth;
    private int fontViewHeight;
    private int imageTopMargin;
    private int imageLeftMargin;
    private int fontViewTopPadding;
    private int fontViewLeftPadding;
    private int fontItemWidth;
    private int fontItemHeight;

    private OnFontPickerClickListener pickerListener;

    // cached
    private List<CloudFontInfo> fontInfoList;
    /**
     * Maps font names to local file paths, taken from FontFileManager. loadCachedTypeface removes
     * names whose file fails to load, which keeps those fonts out of the picker.
     */
    private Map<String, String> cachedFontPaths;
    private FontFileManager cacheManager;
    /**
     * While this is true, finished downloads are neither registered nor shown.
     */
    private boolean captionPickerVisible;

    // color
    private int normalColor;
    private int selectedColor;
    /**
     * Currently highlighted sample. It is set to the first item added, so it stays null until an
     * item exists.
     */
    private TextView selectedView;

    public interface OnFontPickerClickListener {
        void onFontSelected(TypefaceWrapper typeface);
    }

    public void setCaptionPickerVisibility(boolean visible) {
        captionPickerVisible = visible;
    }

    private void clearPendingState() {

    }

    public FontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = DeviceUtils.getScreenWidth(context);
        fontViewHeight = getResources().getDimensionPixelOffset(DimenRes.durec_caption_scroll_view_height);
        imageTopMargin = getResources().getDimensionPixelOffset(DimenRes.durec_caption_typeface_margin_top);
        imageLeftMargin = getResources().getDimensionPixelOffset(DimenRes.durec_caption_typeface_margin_left);
        fontViewTopPadding = getResources().getDimensionPixelOffset(DimenRes.durec_caption_fontview_padding_top);
        fontViewLeftPadding = getResources().getDimensionPixelOffset(DimenRes.durec_caption_fontview_padding_left);
        // Three items share the screen width, and each has a left and a right margin, so six
        // margins plus both paddings are subtracted. For example, 1080 px width, 30 px padding and
        // 10 px margin give (1080 - 60 - 60) / 3 = 320 px. Height is split across three rows the
        // same way.
        fontItemWidth = (screenWidth - (2 * fontViewLeftPadding) - (6 * imageLeftMargin)) / 3;
        fontItemHeight = (fontViewHeight - (2 * fontViewTopPadding) - (6 * imageTopMargin)) / 3;
        RecorderLog.logInfo(TAG, "mScreenWidth=" + screenWidth + "mFontViewHeight=" + fontViewHeight);
        RecorderLog.logInfo(TAG, "mImageTopMargin=" + imageTopMargin + "mImageLeftMargin=" + imageLeftMargin);
        RecorderLog.logInfo(TAG, "mFontViewTopPadding=" + fontViewTopPadding + "mFontViewLeftPadding=" + fontViewLeftPadding);
        RecorderLog.logInfo(TAG, "mFontItemWidth=" + fontItemWidth + "mFontItemHeight=" + fontItemHeight);
        this.context = context;
        this.selectedColor = getResources().getColor(ColorRes.durec_colorPrimary);
        this.normalColor = getResources().getColor(ColorRes.durec_caption_typeface_normal_color);
        this.cacheManager = FontFileManager.getInstance();
        this.fontInfoList = CloudFontLoader.loadCloudFonts(context);
        logFontInfoList(fontInfoList);
        this.cachedFontPaths = loadCachedFontPaths();
        // initViews must run before the downloads start, because a download callback adds items to
        // the rows it creates.
        initViews();
        if (fontInfoList != null) {
            downloadMissingFonts(fontInfoList);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets a listener to be invoked when an item is clicked.
     */
    public void setOnFontPickerClickListener(OnFontPickerClickListener listener) {
        this.pickerListener = listener;
    }

    private int dpToPx(float fSp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 12.2 at density 3
        // gives 36.6 + 0.5, which truncates to 37.
        return (int)(fSp * scale + 0.5f);
    }

    private void selectView(View view) {
        // The highlight moves only when something is already selected and the target differs;
        // picking the selected sample again changes nothing.
        if (selectedView != null && selectedView != view) {
            selectedView.setTextColor(normalColor);
            TextView textView = (TextView) view;
            textView.setTextColor(selectedColor);
            selectedView = textView;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored entirely, including the highlight.
        if (pickerListener != null) {
            selectView(v);
            String name = (String) v.getTag(viewTagKey);
            TypefaceWrapper wrapper = new TypefaceWrapper();
            // If the name has no cached path or its file is gone, the listener still receives a
            // wrapper whose typeface and name are null.
            if (name != null) {
                String path = cachedFontPaths.get(name);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        wrapper.typeface = Typeface.createFromFile(path);
                        wrapper.name = name;
                        RecorderLog.logInfo(TAG, "typeface= " + wrapper.typeface + "name= " + wrapper.name + "path= " + path);
                    }
                }
            }

            clearPendingState();
            pickerListener.onFontSelected(wrapper);
        }
    }

    public void setSelectedTypeface(String name) {
        TextView tv = findFontView(name);
        selectView(tv);
    }

    private TextView findFontView(String name) {
        // Empty or unknown names resolve to the current selection, which makes the following
        // selectView call a no-op.
        if (TextUtils.isEmpty(name)) {
            return selectedView;
        }
        TextView tv = findViewByFontName(firstRow, name);
        if (tv == null) {
            tv = findViewByFontName(secondRow, name);
            if (tv == null) {
                tv = findViewByFontName(thirdRow, name);
                if (tv == null) {
                    return selectedView;
                }
            }
        }
        return tv;
    }

    private TextView findViewByFontName(TableRow row, String name) {
        if (row != null) {
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView tv = (TextView) row.getChildAt(i);
                // Calling equals on the name tolerates views that carry no tag.
                if (name.equals(tv.getTag(viewTagKey))) {
                    return tv;
                }
            }
        }
        return null;
    }

    private Map<String, String> loadCachedFontPaths() {
        return FontFileManager.getInstance().getFontMap();
    }

    private void initViews() {
        tableLayout = new TableLayout(context);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        tableLayout.setLayoutParams(params);
        firstRow = new TableRow(context);
        secondRow = new TableRow(context);
        thirdRow = new TableRow(context);
        refreshFontItems();

        // Rows are added in this order, so round-robin placement reads top, middle, bottom within
        // each column.
        tableLayout.addView(firstRow);
        tableLayout.addView(secondRow);
        tableLayout.addView(thirdRow);
        // Earlier content is cleared because a HorizontalScrollView accepts only one direct child.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(tableLayout);
        // The picker stays hidden until a cached font exists; addFontItem makes it visible when a
        // download adds the first item.
        if (itemCount == 0) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Synchronized with addFontItem, so a rebuild and a download callback cannot change the rows
     * at the same time.
     */
    private synchronized void refreshFontItems() {
        itemCount = 0;
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();
        if (fontInfoList != null) {
            for (int i = 0; i < fontInfoList.size(); i++) {
                CloudFontInfo info = fontInfoList.get(i);
                addFontItem(info);
            }
        }
    }

    private synchronized void addFontItem(CloudFontInfo info) {
        if (info == null) {
            return;
        }
        String name = info.name;
        float size = info.textSize;
        if (name == null) {
            return;
        }
        try {
            // Loading comes first on purpose. A corrupt cached file is deleted and its name is
            // removed from the map, so the containsKey check below then skips it.
            Typeface typeface = loadCachedTypeface(name);
            RecorderLog.logInfo(TAG, "name= " + name + " textSize=" + size);
            if (cachedFontPaths.containsKey(name)) {
                AutoFitTextView imageView = new AutoFitTextView(this.context);
                TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(fontItemWidth, fontItemHeight);
                textViewParams.setMargins(imageLeftMargin, imageTopMargin, imageLeftMargin, imageTopMargin);
                imageView.setLayoutParams(textViewParams);
                imageView.setSingleLine();
                imageView.setIncludeFontPadding(false);
                // Every sample shows the same app-name string, so only the typeface tells the
                // items apart.
                imageView.setText(getResources().getString(StringIds.durec_no_translate_app_name));
                imageView.setTypeface(typeface);
                imageView.setTextSize(dpToPx(size));
                imageView.setGravity(Gravity.CENTER);
                imageView.setTag(viewTagKey, name);
                imageView.setOnClickListener(this);
                // The first added item starts out selected.
                if (itemCount == 0) {
                    selectedView = imageView;
                    imageView.setTextColor(selectedColor);
                } else {
                    imageView.setTextColor(normalColor);
                }
                // Placement is round-robin: items 0, 1 and 2 fill the three rows of the first
                // column, and item 3 starts the second column, so the list grows sideways.
                switch (itemCount % 3) {
                    case 0:
                        firstRow.addView(imageView);
                        break;
                    case 1:
                        secondRow.addView(imageView);
                        break;
                    case 2:
                        thirdRow.addView(imageView);
                        break;
                    default:
                        break;
                }
                itemCount++;
            }
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                RecorderLog.logInfo(TAG, e + "");
            }
        }
        if (getVisibility() == View.INVISIBLE && itemCount > 0) {
            setVisibility(View.VISIBLE);
        }
    }

    private Typeface loadCachedTypeface(String fontName) throws Exception {
        Typeface typeface = null;
        String path = cachedFontPaths.get(fontName);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    // The inner catch deletes the bad file and rethrows. The outer catch turns
                    // that, or any other Throwable, into a null result.
                    try {
                        typeface = Typeface.createFromFile(path);
                    } catch (Exception e) {
                        cachedFontPaths.remove(fontName);
                        file.delete();
                        throw e;
                    }
                } catch (Throwable e) {
                    return null;
                }
            }
        }
        return typeface;
    }

    private void downloadMissingFonts(List<CloudFontInfo> fontInfoList) {
        if (fontInfoList == null) {
            return;
        }
        for (int i = 0; i < fontInfoList.size(); i++) {
            CloudFontInfo info = fontInfoList.get(i);
            String name = info.name;
            // download fonts that are not cached yet
            if (!cachedFontPaths.containsKey(name)) {
                FontDownloadRequest downloadRequest = createDownloadRequest(info);
                downloadRequest.start();
            }
        }
    }

    private FontDownloadRequest createDownloadRequest(CloudFontInfo info) {
        String name = info.name;
        String url = info.url;
        // The extension keeps its dot and comes from the last dot anywhere in the url, so
        // ".../fonts/sans.ttf" gives ".ttf". With no dot, or a dot only at index 0, the extension
        // is empty.
        int dotIndex = url.lastIndexOf(".");
        String extension = "";
        if (dotIndex > 0) {
            extension = url.substring(dotIndex);
        }
        final String ext = extension;
        return new FontDownloadRequest(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                // The save location is derived from the font name plus that extension.
                String localPath = cacheManager.getFilePath(name, ext);
                if (TextUtils.isEmpty(localPath)) {
                    RecorderLog.logInfo(TAG, "path to save is null");
                } else if (bytes == null) {
                    RecorderLog.logInfo(TAG, "remote file is null");
                } else {
                    FileUtils.writeBytesToFile(bytes, localPath);
                    // The bytes are written before validation, so an invalid download is removed
                    // again below.
                    boolean isValidFile = isValidFontFile(localPath);
                    if (isValidFile) {
                        // the downloaded font is only registered while the caption picker flag is not set
                        if (!captionPickerVisible) {
                            cacheManager.addFont(name, localPath);
                            addFontItem(info);
                        }
                    } else {
                        if (!TextUtils.isEmpty(localPath)) {
                            File del = new File(localPath);
                            if (del.exists()) {
                                del.delete();
                            }
                        }
                    }
                }
            }
        });
    }

    private boolean isValidFontFile(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                try {
                    // Loading the file as a Typeface is the validity test; an exception means the
                    // bytes are not a usable font.
                    Typeface.createFromFile(fileName);
                    result = true;
                } catch (Exception e) {
                    // it is not a valid font file, do nothing
                    result = false;
                }
            }
        }
        return result;
    }

    public TypefaceWrapper getDefaultTypefaceWrapper() {
        TypefaceWrapper wrapper = new TypefaceWrapper();
        // Returns the first font in cloud-list order whose cached file exists and loads. If none
        // qualifies, the wrapper's fields stay null.
        if (fontInfoList != null && !fontInfoList.isEmpty()) {
            for (int i = 0; i < fontInfoList.size(); i++) {
                CloudFontInfo info = fontInfoList.get(i);
                if (info != null) {
                    String name = info.name;
                    if (cachedFontPaths.containsKey(name)) {
                        String path = cachedFontPaths.get(name);
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // A RuntimeException while loading moves the search on to the next
                                // font.
                                wrapper.typeface = Typeface.createFromFile(path);
                                wrapper.name = name;
                                return wrapper;
                            } catch (RuntimeException e) {
                            }
                        }
                    }
                }
            }
        }
        return wrapper;
    }

    private void logFontInfoList(List<CloudFontInfo> infoList) {
        if (infoList == null) {
            RecorderLog.logInfo(TAG, "print null");
            return;
        }
        for (int i = 0; i < infoList.size(); i++) {
            CloudFontInfo info = infoList.get(i);
            RecorderLog.logInfo(TAG, "print: info: " + info.toString());
        }
    }
}
