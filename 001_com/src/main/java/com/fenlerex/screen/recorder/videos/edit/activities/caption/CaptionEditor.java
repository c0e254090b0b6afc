/*
 * Manages the text captions laid over the video while editing. It tracks one focused caption and a
 * three-state mode (none, editing, configuring), and the mode decides which handles the decoration
 * view shows. Taps on the decoration view arrive through the listener built in createDecorView and
 * change the mode through focusItem, selectItem and clearFocus, all of which end in setMode, which
 * notifies the ModeListener. Color and font choices from the CaptionPickerPanel are applied to the
 * focused caption and then passed on to an optional outer PickerListener. addFromData and
 * readItemInto convert between view pixels and the width- and height-relative fractions stored in
 * SubtitleItem.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.TypefaceWrapper;
import com.fenlerex.screen.recorder.videos.edit.activities.decor.DuDecorationViewWrap;
import com.fenlerex.screen.recorder.videos.edit.activities.decor.TextDecorationViewWrap;
import com.fenlerex.screen.recorder.videos.edit.activities.decor.TextDecorationItem;

import app.core.DrawableIds;
import app.core.VideoEditPlayerInfo;

import java.util.List;

public class CaptionEditor {
    private static final String TAG = "CaptionWall";
    /**
     * Mode values passed to ModeListener.onModeChanged; none means no caption is focused.
     */
    private static final int Mode_None = 0;
    private static final int Mode_Editing = 1;
    private static final int Mode_Configuring = 2;

    public interface ModeListener {
        void onModeChanged(int mode, long itemId);
    }

    public interface CaptionListener {
        void onItemSelected(long itemId);

        void onItemDeleted(long itemId);
    }

    private int mode = Mode_None;

    private TextDecorationViewWrap decorView;
    /**
     * The caption that the picker and the setters act on; setMode resets it to null whenever the
     * mode becomes none.
     */
    private TextDecorationItem focusedDecor;
    private CaptionPickerPanel pickerPanel;
    private CaptionListener captionListener;

    private ModeListener modeListener;
    private CaptionPickerPanel.PickerListener pickerListener;

    public CaptionEditor(Context context, CaptionListener listener) {
        decorView = createDecorView(context);
        pickerPanel = new CaptionPickerPanel(context);
        // Picker changes are ignored while nothing is focused. The outer listener only hears about
        // a change after it has been applied and redrawn.
        pickerPanel.setListener(new CaptionPickerPanel.PickerListener() {
            @Override
            public void onFontChanged(TypefaceWrapper typeface) {
                if (focusedDecor != null) {
                    focusedDecor.setFont(typeface);
                    decorView.invalidateView();
                    if (pickerListener != null) {
                        pickerListener.onFontChanged(typeface);
                    }
                }
            }

            @Override
            public void onColorChanged(int color) {
                if (focusedDecor != null) {
                    focusedDecor.setColor(color);
                    decorView.invalidateView();
                    if (pickerListener != null) {
                        pickerListener.onColorChanged(color);
                    }
                }
            }
        });
        captionListener = listener;
    }

    /**
     * Entering none drops the focus; editing shows the right-top edit handle and configuring hides
     * it. The reported id is the focused caption's id, or -1 when there is none, so it is always
     * -1 for Mode_None. The notify flag lets callers such as enterEditMode and focusById change
     * mode silently.
     */
    private void setMode(int newMode, boolean notify) {
        long id = -1;
        if (newMode == Mode_None) {
            focusedDecor = null;
            decorView.setFocusedItem(null);
            decorView.invalidateView();
        } else if (newMode == Mode_Editing) {
            id = focusedDecor != null ? focusedDecor.getItemId() : id;
            decorView.setShowRightTop(true);
        } else if (newMode == Mode_Configuring) {
            id = focusedDecor != null ? focusedDecor.getItemId() : id;
            decorView.setShowRightTop(false);
        }
        mode = newMode;
        if (modeListener != null && notify) {
            modeListener.onModeChanged(newMode, id);
        }
    }

    private TextDecorationViewWrap createDecorView(Context context) {
        TextDecorationViewWrap view = new TextDecorationViewWrap(context);
        view.setListener(new DuDecorationViewWrap.DecorationListener<TextDecorationItem>() {
            @Override
            public void onFocusChanged(@Nullable TextDecorationItem oldDecoration, @Nullable TextDecorationItem newDecoration) {
            }

            @Override
            public void onItemClicked(TextDecorationItem item, DuDecorationViewWrap.Target clickedTarget) {
                // FOCUSED_ITEM toggles focus. In none it focuses the tapped caption. In editing, a
                // different caption takes focus while tapping the same one clears it. In
                // configuring the mode is left alone. onItemSelected fires in every one of these
                // cases, even after focus was cleared.
                switch (clickedTarget) {
                    case FOCUSED_ITEM:
                        if (mode == Mode_None) {
                            focusItem(item, true);
                            CaptionHelper.onCaptionSelected("video_area");
                        } else if (mode == Mode_Editing) {
                            if (item != focusedDecor) {
                                focusItem(item, true);
                                CaptionHelper.onCaptionSelected("video_area");
                            } else {
                                clearFocus(true);
                            }
                        }
                        if (captionListener != null) {
                            captionListener.onItemSelected(item.getItemId());
                        }
                        break;

                    // The left-top handle deletes, the right-top handle switches to configuring,
                    // and a tap on empty space only leaves editing.
                    case LEFT_TOP_HANDLE:
                        deleteItem(item);
                        CaptionHelper.onCaptionDeleted();
                        break;

                    case RIGHT_TOP_HANDLE:
                        selectItem(item, true);
                        CaptionHelper.onCaptionEditClicked();
                        break;

                    case None:
                        if (mode == Mode_Editing) {
                            clearFocus(true);
                        }
                        break;
                }
            }

            @Override
            public void onItemChanged(TextDecorationItem item, DuDecorationViewWrap.Target target) {
                // Only scale-handle changes are reported onward; other targets are just logged.
                if (item == null) {
                    RecorderLog.logError(TAG, "the item is null");
                    return;
                }
                RecorderLog.logInfo(TAG, "adjust " + item.getItemId() + " target = " + target);
                switch (target) {
                    case SCALE_HANDLE:
                        CaptionHelper.onCaptionScaled();
                        break;
                }
            }
        });

        // Each handle gets a pair of drawables: normal first, then pressed.
        view.setLeftTopHandles(
            DrawableIds.durec_focused_decor_handle_close,
            DrawableIds.durec_focused_decor_handle_close_pressed);
        view.setRightTopHandles(
            DrawableIds.durec_caption_edit_icon_normal,
            DrawableIds.durec_caption_edit_icon_clicked);
        view.setScaleHandles(
            DrawableIds.durec_focused_decor_handle_scale,
            DrawableIds.durec_focused_decor_handle_scale_pressed);
        return view;
    }

    /**
     * Returns false without changing anything when decor is null, which is how focusItemById
     * reports an unknown id.
     */
    private boolean focusItem(TextDecorationItem decor, boolean notify) {
        if (decor != null) {
            focusedDecor = decor;
            decorView.setFocusedItem(decor);
            setMode(Mode_Editing, notify);
            return true;
        }
        return false;
    }

    public void setPickerListener(CaptionPickerPanel.PickerListener listener) {
        pickerListener = listener;
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    /**
     * Switches to editing without notifying the mode listener. It does nothing if the mode is
     * already editing or nothing is focused.
     */
    public void enterEditMode() {
        if (mode != Mode_Editing && focusedDecor != null) {
            setMode(Mode_Editing, false);
        }
    }

    /**
     * restoreState also makes the picker panel visible. Once the color strip is laid out, the
     * color set there comes back through onColorChanged and is reapplied to the same caption.
     */
    public void refreshPicker() {
        if (focusedDecor != null) {
            pickerPanel.restoreState(focusedDecor.getColor(), focusedDecor.getFont().name);
        }
    }

    public void clearFocus(boolean notify) {
        setMode(Mode_None, notify);
    }

    /**
     * Positions and text size in SubtitleItem are fractions of the view size. For example, centerX
     * 0.5 on a 1080-px-wide view gives 540 px, and textSize is scaled by width only. The new
     * caption becomes focused, but the mode is not changed and no listener is called.
     */
    public void addFromData(long id, VideoEditPlayerInfo.SubtitleItem itemAdded) {
        if (itemAdded == null) {
            return;
        }

        TextDecorationItem item = new TextDecorationItem((int) (itemAdded.centerX * decorView.getViewWidth()), (int) (itemAdded.centerY * decorView.getViewHeight()));
        item.setItemId(itemAdded.id);
        item.setText(itemAdded.text);
        item.setColor(itemAdded.textColor);
        item.setFont(itemAdded.font);
        item.setTextSizeChecked(itemAdded.textSize * decorView.getViewWidth(), false);
        item.setCenterX(itemAdded.centerX * decorView.getViewWidth());
        item.setCenterY(itemAdded.centerY * decorView.getViewHeight());
        item.setRotation(itemAdded.rotate);

        decorView.addItem(item);
        decorView.setFocusedItem(item);
        focusedDecor = item;
    }

    /**
     * A first caption starts at the view center in white with the picker's default font. Later
     * captions are built from the focused caption through the copy constructor, get the given id
     * and text, and sync the picker to that caption's font. As with addFromData, the mode is left
     * as it is.
     */
    public void addCaption(long id, String defaultText) {
        TextDecorationItem selectedItem = decorView.getFocusedItem();
        TextDecorationItem augend;
        if (selectedItem == null) {
            augend = new TextDecorationItem(decorView.getViewWidth() / 2, decorView.getViewHeight() / 2);
            augend.setItemId(id);
            augend.setText(defaultText);
            augend.setColor(Color.WHITE);
            augend.setFont(pickerPanel.getDefaultTypeface());
        } else {
            augend = new TextDecorationItem(selectedItem);
            augend.setItemId(id);
            augend.setText(defaultText);
            augend.setVisible(true);
            if (selectedItem.getFont() != null) {
                pickerPanel.setTypeface(selectedItem.getFont().name);
            }
        }

        decorView.addItem(augend);
        decorView.setFocusedItem(augend);
        focusedDecor = augend;
    }

    public void attachPicker(ViewGroup parent) {
        pickerPanel.attachTo(parent);
    }

    /**
     * Inverse of addFromData: the pixel center and text size are divided by the current view size.
     * For example, a center at 540 px in a 1080-px view is stored as 0.5. An unknown id or a null
     * target leaves everything untouched.
     */
    public void readItemInto(long itemId, VideoEditPlayerInfo.SubtitleItem itemOut) {
        if (itemOut == null) {
            return;
        }
        TextDecorationItem textDecoration = decorView.findById(itemId);
        if (textDecoration == null) {
            return;
        }
        itemOut.id = itemId;

        int w = decorView.getViewWidth();
        int h = decorView.getViewHeight();
        itemOut.centerX = textDecoration.getCenterX() / w;
        itemOut.centerY = textDecoration.getCenterY() / h;
        itemOut.rotate = textDecoration.getRotation();
        itemOut.text = textDecoration.getText();
        itemOut.textSize = textDecoration.getTextSize() / w;
        itemOut.textColor = textDecoration.getColor();
        itemOut.font = textDecoration.getFont();
    }

    public void reorderItems(List<Long> orderedIds) {
        if (orderedIds == null) {
            return;
        }
        decorView.selectByIds(orderedIds);
    }

    /**
     * Goes straight to configuring without notifying. An unknown id is ignored because selectItem
     * skips null.
     */
    public void focusById(long id) {
        TextDecorationItem decor = decorView.findById(id);
        selectItem(decor, false);
    }

    public void selectItem(TextDecorationItem decor, boolean notify) {
        if (decor != null) {
            focusedDecor = decor;
            decorView.setFocusedItem(decor);
            setMode(Mode_Configuring, notify);
        }
    }

    public int getFocusedColor() {
        // -1 is also the int value of Color.WHITE, so callers cannot tell "no focus" apart from a
        // white caption.
        return focusedDecor != null ? focusedDecor.getColor() : -1;
    }

    public String getFocusedText() {
        return focusedDecor != null ? focusedDecor.getText() : null;
    }

    public TypefaceWrapper getFocusedTypeface() {
        return focusedDecor != null ? focusedDecor.getFont() : null;
    }

    public View getDecorView() {
        return decorView.getView();
    }

    /**
     * Focus is cleared, with notification, before removal, so the mode listener sees none while
     * the caption still exists. onItemDeleted fires whether or not a caption had that id.
     */
    public void deleteItemById(long id) {
        TextDecorationItem decor = decorView.findById(id);
        if (decor == focusedDecor) {
            clearFocus(true);
        }
        decorView.removeById(id);
        if (captionListener != null) {
            captionListener.onItemDeleted(id);
        }
    }

    public void deleteItem(TextDecorationItem decor) {
        if (decor != null) {
            deleteItemById(decor.getItemId());
        }
    }

    public boolean focusItemById(long id, boolean notify) {
        TextDecorationItem decor = decorView.findById(id);
        return focusItem(decor, notify);
    }

    public void setFocusedColor(int color) {
        if (focusedDecor != null) {
            focusedDecor.setColor(color);
            decorView.invalidateView();
        }
    }

    public void setFocusedText(String text) {
        if (focusedDecor != null && text != null) {
            focusedDecor.setText(text);
            decorView.invalidateView();
        }
    }

    /**
     * Unlike the color and text setters, this redraws even when nothing is focused.
     */
    public void setFocusedTypeface(TypefaceWrapper typeface) {
        if (focusedDecor != null) {
            focusedDecor.setFont(typeface);
        }
        decorView.invalidateView();
    }

    /**
     * Toggles only the handle drawing; focus and mode stay unchanged.
     */
    public void setDecorEnabled(boolean enabled) {
        decorView.setShowHandle(enabled);
    }
}
