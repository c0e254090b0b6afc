/*
 * A FrameLayout that shows one intro or outro card in one of two ways: a plain bitmap preview, or
 * a template background image with one editable text panel per text element. Each panel is
 * positioned from the element's fractional frame. setIntroOutroInfo is the entry point, and
 * onSizeChanged calls it again because panels are only built once the view has a nonzero size.
 * Edits and removals in a panel are written into that element, into the same-named element of the
 * other orientation's list, and into every other template in templateInfoList, so those lists are
 * shared mutable state. setPlayState switches the panels between editable and inert, and
 * renderToBitmap draws the same background and texts into a new bitmap.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;

import app.core.AdTemplate;
import app.core.DrawableIds;
import app.core.FontFileManager;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.TextElement;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import java.io.File;
import java.util.List;

public class IntroOutroView extends FrameLayout implements View.OnClickListener {
    /**
     * Callbacks to the owner: onTextRemoved gets the element's order after its close button is
     * clicked, onEditFocused gets it when a panel's text gains focus, and onDeleteClicked gets
     * this view after it has hidden itself.
     */
    public interface TemplateViewListener {
        void onTextRemoved(int order);

        void onEditFocused(int order);

        void onDeleteClicked(IntroOutroView introOutroView);
    }

    /**
     * Current card; null after clear(). The runnable posted by showIntroOutro compares against it
     * by identity to drop stale rebuilds.
     */
    private VideoEditPlayerInfo.IntroOutroInfo introOutroInfo;
    /**
     * Other templates whose same-named elements receive content and deleted flags; when null, all
     * cross-template syncing is skipped.
     */
    private List<AdTemplate> templateInfoList;
    /**
     * Should be set before setIntroOutroInfo, because panel text, hints, enabled state and the
     * delete icon are set only in the EDITABLE or READ_ONLY branches; when unset, neither branch
     * runs.
     */
    private IntroOutroTemplateContainer.DisplayMode displayMode;

    private ImageView coverImage;
    private FrameLayout editContainer;
    private ImageView deleteIcon;
    public TemplateViewListener listener;

    public IntroOutroView(Context context) {
        this(context, null);
    }

    public IntroOutroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroOutroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden, and this class only ever hides itself further (GONE in clear and
        // onClick), so the owner has to make it visible.
        setVisibility(View.INVISIBLE);
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (introOutroInfo != null) {
            setIntroOutroInfo(introOutroInfo);
        }
    }

    private void initViews() {
        // Inflates the panel layout directly into this view, so the three lookups below find its
        // children.
        inflate(getContext(), ResourceIds.durec_video_edit_intro_outro_panel, this);
        coverImage = (ImageView) findViewById(ViewIds.intro_outro_image);
        editContainer = (FrameLayout) findViewById(ViewIds.intro_outro_frame_container);
        deleteIcon = (ImageView) findViewById(ViewIds.intro_outro_delete_icon);
        deleteIcon.setOnClickListener(this);
    }

    public void setOnTemplateViewListener(TemplateViewListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(IntroOutroTemplateContainer.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setTemplateInfoList(List<AdTemplate> templateInfoList) {
        this.templateInfoList = templateInfoList;
    }

    /**
     * Playing hides the delete icon, clears hints and backgrounds, disables every EditText and
     * hides every close button; not playing restores them. READ_ONLY returns at once, so its
     * panels stay inert either way.
     */
    public void setPlayState(boolean isPlaying) {
        if (displayMode == IntroOutroTemplateContainer.DisplayMode.READ_ONLY) {
            return;
        }

        deleteIcon.setVisibility(isPlaying ? GONE : VISIBLE);
        int childCount = editContainer.getChildCount();
        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = editContainer.getChildAt(i);
            // Only panel roots carry the frame_layout id, and each is cast to RelativeLayout,
            // which the panel layout's root must be.
            if (child.getId() != ViewIds.frame_layout) {
                continue;
            }

            RelativeLayout relativeLayout = (RelativeLayout) child;
            int childCount2 = relativeLayout.getChildCount();
            for (int j = 0; j < childCount2; j++) {
                child = relativeLayout.getChildAt(j);
                if (!isPlaying) {
                    if (child.getId() == ViewIds.closable_edittext) {
                        EditText editText = (EditText) child;
                        // An empty field gets no hint while focused; otherwise the hint comes from
                        // its tag, the element name set in addTextPanels. A missing tag becomes
                        // the string "null", which matches no name, so the hint is cleared.
                        if (TextUtils.isEmpty(editText.getEditableText().toString())) {
                            if (editText.isFocused()) {
                                editText.setHint("");
                            } else {
                                editText.setHint(getHintText(String.valueOf(editText.getTag())));
                            }
                        }

                        editText.setBackgroundResource(DrawableIds.durec_intro_outro_edittext_bg_selector);
                        editText.setEnabled(true);
                    } else if (child.getId() == ViewIds.closable_close_button) {
                        child.setVisibility(VISIBLE);
                    }
                } else {
                    if (child.getId() == ViewIds.closable_edittext) {
                        EditText editText = (EditText) child;
                        editText.setHint("");
                        editText.setBackgroundColor(Color.TRANSPARENT);
                        editText.setEnabled(false);
                    } else if (child.getId() == ViewIds.closable_close_button) {
                        child.setVisibility(GONE);
                    }
                }
            }
        }
    }

    // Each image has its own template, so copy the edited text to the same element of the other templates
    private void syncTemplateText(String sourceTemplateName, String elementName, String content) {
        if (templateInfoList == null) {
            return;
        }
        // The source template is skipped by name. In every other template, only the first element
        // with a matching name in each of hElements and vElements is updated, and templates
        // without that name are left as they are.
        for (AdTemplate templateInfo : templateInfoList) {
            if (TextUtils.equals(templateInfo.templateName, sourceTemplateName)) {
                continue;
            }

            for (TextElement textElement : templateInfo.hElements) {
                if (TextUtils.equals(textElement.name, elementName)) {
                    textElement.content = content;
                    break;
                }
            }
            for (TextElement textElement : templateInfo.vElements) {
                if (TextUtils.equals(textElement.name, elementName)) {
                    textElement.content = content;
                    break;
                }
            }
        }
    }

    /**
     * Same traversal as syncTemplateText but sets isDeleted; nothing here sets it back to false.
     */
    private void markTextRemoved(String sourceTemplateName, String elementName) {
        if (templateInfoList == null) {
            return;
        }
        for (AdTemplate templateInfo : templateInfoList) {
            if (TextUtils.equals(templateInfo.templateName, sourceTemplateName)) {
                continue;
            }

            for (TextElement textElement : templateInfo.hElements) {
                if (TextUtils.equals(textElement.name, elementName)) {
                    textElement.isDeleted = true;
                    break;
                }
            }
            for (TextElement textElement : templateInfo.vElements) {
                if (TextUtils.equals(textElement.name, elementName)) {
                    textElement.isDeleted = true;
                    break;
                }
            }
        }
    }

    /**
     * Maps element names to hint strings; any other name returns null, which leaves the field with
     * no hint.
     */
    private String getHintText(String textName) {
        if ("title".equals(textName)) {
            return getResources().getString(StringIds.durec_edit_video_title);
        } else if ("description".equals(textName)) {
            return getResources().getString(StringIds.durec_edit_description);
        } else if ("moreintro".equals(textName)) {
            return getResources().getString(StringIds.durec_edit_video_maker);
        } else if ("thanks".equals(textName)) {
            return getResources().getString(StringIds.durec_edit_thanks);
        } else if ("contact".equals(textName)) {
            return getResources().getString(StringIds.durec_edit_contact);
        }

        return null;
    }

    public void setIntroOutroInfo(@NonNull final VideoEditPlayerInfo.IntroOutroInfo info) {
        introOutroInfo = info;
        // A non-empty hTemplateName selects template mode. Otherwise any pending Glide load into
        // coverImage is cleared first so it cannot replace the bitmap preview afterwards.
        if (!TextUtils.isEmpty(info.hTemplateName)) {
            showIntroOutro(info);
        } else {
            Glide.with(getContext()).clear(coverImage);
            showPreview(info.hBitmap);
        }

        // With no display mode set, the delete icon keeps whatever visibility it had.
        if (displayMode == IntroOutroTemplateContainer.DisplayMode.EDITABLE) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else if (displayMode == IntroOutroTemplateContainer.DisplayMode.READ_ONLY) {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the card and hides the view; renderToBitmap needs setIntroOutroInfo to be called
     * again after this, since it reads introOutroInfo.
     */
    public void clear() {
        coverImage.setImageResource(android.R.color.transparent);
        editContainer.removeAllViews();
        introOutroInfo = null;
        setVisibility(View.GONE);
    }

    private void showPreview(Bitmap drawable) {
        // Removes template panels left from an earlier card.
        editContainer.removeAllViews();
        coverImage.setImageBitmap(drawable);
    }

    private void showIntroOutro(final VideoEditPlayerInfo.IntroOutroInfo info) {
        // The background image follows the info's orientation, while the template name is always
        // taken from hTemplateName.
        String imagePath = info.portrait ? info.vTemplatePath : info.hTemplatePath;
        Glide.with(getContext())
                .load(imagePath)
                .into(coverImage);
        // Panel building is deferred to the UI message queue, where addTextPanels still checks the
        // view size.
        post(new Runnable() {
            @Override
            public void run() {
                // Skips the rebuild if setIntroOutroInfo was called with a different object or
                // clear() ran before this runnable; onSizeChanged passes the same object, so it
                // still rebuilds.
                if (info != introOutroInfo) {
                    return;
                }

                editContainer.removeAllViews();
                addTextPanels(info.hTemplateName, info.hTextElements, info.vTextElements, info.portrait);
                syncRemovedStates(info);
            }
        });
    }

    /**
     * Unlike markTextRemoved, this copies the flag in both directions (true or false) and to every
     * matching name, not just the first. Horizontal and vertical lists are matched separately.
     */
    private void syncRemovedStates(VideoEditPlayerInfo.IntroOutroInfo info) {
        if (templateInfoList == null) {
            return;
        }

        for (AdTemplate templateInfo : templateInfoList) {
            if (TextUtils.equals(templateInfo.templateName, info.hTemplateName)) {
                continue;
            }

            if (info.hTextElements != null && templateInfo.hElements != null) {
                for (TextElement textElement1 : info.hTextElements) {
                    for (TextElement textElement2 : templateInfo.hElements) {
                        if (TextUtils.equals(textElement1.name, textElement2.name)) {
                            textElement2.isDeleted = textElement1.isDeleted;
                        }
                    }
                }
            }

            if (info.vTextElements != null && templateInfo.vElements != null) {
                for (TextElement textElement1 : info.vTextElements) {
                    for (TextElement textElement2 : templateInfo.vElements) {
                        if (TextUtils.equals(textElement1.name, textElement2.name)) {
                            textElement2.isDeleted = textElement1.isDeleted;
                        }
                    }
                }
            }
        }
    }

    private void addTextPanels(final String introTemplateName,
                               final List<TextElement> horizontalElements,
                               final List<TextElement> verticalElements,
                               boolean isShowPortrait) {
        // Either list being null builds nothing. A zero-sized view also returns early, and
        // onSizeChanged retries later.
        if (horizontalElements == null || verticalElements == null) {
            return;
        }

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        // The list for the shown orientation gets panels; the other list only receives mirrored
        // edits and removals.
        final List<TextElement> showElements = isShowPortrait ? verticalElements : horizontalElements;
        final List<TextElement> syncElements = isShowPortrait ? horizontalElements : verticalElements;
        for (final TextElement element : showElements) {
            if (element.isDeleted) {
                continue;
            }
            final View panel = LayoutInflater.from(getContext()).inflate(ResourceIds.durec_video_edit_intro_outro_closable_edit_text_panel, editContainer, false);
            final EditText editText = (EditText) panel.findViewById(ViewIds.closable_edittext);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            // Frames are fractions of the view size, widened by the EditText margins so the
            // EditText itself lands on the frame. Example: width 540, frame.width 0.5, frame.left
            // 0.1, margins 8 and 8 give width 270 + 16 = 286 and left 54 - 8 = 46.
            int contentWidth = Math.round(element.frame.width * getWidth()) + params.getMarginStart() + params.getMarginEnd();
            int contentLeft = Math.round(element.frame.left * getWidth()) - params.getMarginStart();
            int contentTop = Math.round(element.frame.top * getHeight()) - params.topMargin;
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            panelParams.setMargins(contentLeft, contentTop, 0, 0);
            panel.setLayoutParams(panelParams);

            // The scaled size is applied in dp.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    scaleTextSize(element.text.size, isShowPortrait, getWidth(), getHeight()));
            editText.setGravity(gravityFor(element.text.gravity));
            try {
                // Color.parseColor throws on an unrecognised string, and then the text and hint
                // fall back to white; the hint always uses the same color as the text.
                int textColor = Color.parseColor(element.text.color);
                editText.setTextColor(textColor);
                editText.setHintTextColor(textColor);
            } catch (Exception e) {
                editText.setTextColor(Color.WHITE);
                editText.setHintTextColor(Color.WHITE);
            }
            // Keeps the existing extra spacing and uses the larger of the current multiplier and
            // the element's lineSpacing.
            editText.setLineSpacing(editText.getLineSpacingExtra(), Math.max(editText.getLineSpacingMultiplier(), element.text.lineSpacing));
            editText.setTag(element.name);
            // Added before the mode branches call setText, so filling in the initial content also
            // runs afterTextChanged and writes that content through all the syncs.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change updates this element, the first same-named element of the other
                    // orientation, and the matching elements of every other template.
                    element.content = s.toString();
                    // Keep the same element of the other orientation in sync
                    for (TextElement textElement : syncElements) {
                        if (TextUtils.equals(textElement.name, element.name)) {
                            textElement.content = s.toString();
                            break;
                        }
                    }
                    syncTemplateText(introTemplateName, element.name, s.toString());
                }
            });
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }

                        if (listener != null) {
                            listener.onEditFocused(element.order);
                        }
                    }
                }
            });

            // With no usable font file, the EditText keeps its default typeface.
            Typeface typeface = loadTypeface(element.fontName);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }

            final ImageButton closeBtn = (ImageButton) panel.findViewById(ViewIds.closable_close_button);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the panel and marking the element deleted in all three places means
                    // later rebuilds by addTextPanels skip it.
                    editContainer.removeView(panel);
                    element.isDeleted = true;
                    // Keep the same element of the other orientation in sync
                    for (TextElement textElement : syncElements) {
                        if (TextUtils.equals(textElement.name, element.name)) {
                            textElement.isDeleted = true;
                            break;
                        }
                    }
                    markTextRemoved(introTemplateName, element.name);
                    if (listener != null) {
                        listener.onTextRemoved(element.order);
                    }
                }
            });

            // EDITABLE shows a name-based hint for empty content and keeps the panel editable;
            // READ_ONLY shows no hint, a transparent background and no close button.
            if (displayMode == IntroOutroTemplateContainer.DisplayMode.EDITABLE) {
                if (TextUtils.isEmpty(element.content)) {
                    editText.setHint(getHintText(element.name));
                } else {
                    editText.setText(element.content);
                }

                editText.setBackgroundResource(DrawableIds.durec_intro_outro_edittext_bg_selector);
                editText.setEnabled(true);
                closeBtn.setVisibility(VISIBLE);
            } else if (displayMode == IntroOutroTemplateContainer.DisplayMode.READ_ONLY) {
                if (TextUtils.isEmpty(element.content)) {
                    editText.setHint("");
                } else {
                    editText.setText(element.content);
                }

                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setEnabled(false);
                closeBtn.setVisibility(GONE);
            }

            editContainer.addView(panel, panelParams);
        }
    }

    // Scales a size given for a 1080x1920 (portrait) or 1920x1080 (landscape) frame to this view, at least 6
    private float scaleTextSize(float textSize, boolean isPortrait, int width, int height) {
        float scaleX = 0, scaleY = 0;
        scaleX = width / (isPortrait ? 1080f : 1920f);
        scaleY = height / (isPortrait ? 1920f : 1080f);

        // Uses the smaller axis scale so text fits both dimensions. Portrait 540x960: scaleX 0.5,
        // scaleY 0.5, so size 40 becomes 20. Landscape 960x600: 0.5 versus 0.556, so size 10
        // becomes 5, which is raised to 6.
        return Math.max(6, scaleX < scaleY ? scaleX * textSize : scaleY * textSize);
    }

    /**
     * Looks the name up in the shared font map; a missing entry or file returns null. A file that
     * fails to load is removed from the map and deleted from disk, so later calls return null
     * without retrying.
     */
    private Typeface loadTypeface(String fontName) {
        String fontPath = FontFileManager.getInstance().getFontMap().get(fontName);
        if (fontPath != null && new File(fontPath).exists()) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                FontFileManager.getInstance().getFontMap().remove(fontName);
                new File(fontPath).delete();
            }
        }
        return null;
    }

    /**
     * 0 is start, 1 is center, 2 is end, and any other value falls back to center; renderToBitmap
     * uses the same mapping with Layout.Alignment.
     */
    private int gravityFor(int textAlign) {
        int gravity = Gravity.CENTER;
        switch (textAlign) {
            case 0:
                gravity = Gravity.START;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.END;
                break;
        }

        return gravity;
    }

    public Bitmap renderToBitmap(int bitmapWidth, int bitmapHeight) {
        VideoEditPlayerInfo.IntroOutroInfo info = introOutroInfo;
        // Preview mode returns the stored hBitmap itself, at its own size, ignoring the requested
        // dimensions.
        if (TextUtils.isEmpty(info.hTemplateName)) {
            return info.hBitmap;
        }

        int totalPixels = bitmapWidth * bitmapHeight;
        // The decode is given a budget of bitmapWidth × bitmapHeight pixels; a null result makes
        // the whole render return null.
        Bitmap bmp = BitmapUtils.decodeSampled(
                info.portrait ? info.vTemplatePath : info.hTemplatePath,
                totalPixels);
        if (bmp == null) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // A null source rect draws the whole image stretched to the output size, without keeping
        // its aspect ratio.
        canvas.drawBitmap(bmp, null, new RectF(0, 0, bitmapWidth, bitmapHeight), null);

        List<TextElement> elements = info.portrait ? info.vTextElements : info.hTextElements;
        // Uses the element list for the info's orientation, skipping deleted elements as
        // addTextPanels does.
        for (TextElement element : elements) {
            if (element.isDeleted) {
                continue;
            }

            TextPaint textPaint = new TextPaint();
            // The size is scaled by the bitmap size, as the panels are by this view's size. The
            // result is then converted from dp to px.
            textPaint.setTextSize(DeviceUtils.dpToPx(getContext(),
                    scaleTextSize(element.text.size, info.portrait, bitmapWidth, bitmapHeight)));
            // As in addTextPanels, an invalid color string falls back to white.
            try {
                textPaint.setColor(Color.parseColor(element.text.color));
            } catch (Exception e) {
                textPaint.setColor(Color.WHITE);
            }
            Typeface typeface = loadTypeface(element.fontName);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }

            TextElement.Frame frame = element.frame;
            Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_CENTER;
            switch (element.text.gravity) {
                case 0:
                    layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    layoutAlignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
            }
            // The layout width is the frame's fraction of the bitmap width, truncated. Here
            // lineSpacing is passed as added spacing with a multiplier of 1.0, and the text sits
            // at the frame origin with no margin offset.
            StaticLayout staticLayout = new StaticLayout(element.content,
                    textPaint,
                    (int) (frame.width * bitmapWidth),
                    layoutAlignment,
                    1.0f,
                    element.text.lineSpacing,
                    false);

            // The save and restore pair undoes each element's translation. For example, frame.left
            // 0.1 on a 1280-wide bitmap starts the text at x 128.
            canvas.save();
            canvas.translate((int) (frame.left * bitmapWidth), (int) (frame.top * bitmapHeight));
            staticLayout.draw(canvas);
            canvas.restore();
        }

        return resultBitmap;
    }

    @Override
    public void onClick(View view) {
        // Only the delete icon is wired to this listener; the view hides itself before handing
        // itself to the owner.
        if (view == deleteIcon) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onDeleteClicked(this);
            }
        }
    }
}
