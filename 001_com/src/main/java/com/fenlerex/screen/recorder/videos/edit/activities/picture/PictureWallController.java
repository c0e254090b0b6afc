package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.videos.edit.activities.decor.DuDecorationViewWrap;
import com.fenlerex.screen.recorder.videos.edit.activities.decor.ImageDecorItem;

import app.core.DrawableIds;
import app.core.VideoEditPlayerInfo;

/**
 * The pictures laid over the video, one decoration item a picture snippet (same id). A focused item
 * is shown with its handles (close, duration, scale); a blurred one is hidden until its snippet is
 * under the playhead again. Positions and sizes are stored as fractions of the view.
 */
public class PictureWallController {

    private final DuDecorationViewWrap<ImageDecorItem> decorView;

    public PictureWallController(Context context, @Nullable final PictureWallListener listener) {
        decorView = new DuDecorationViewWrap<>(context);
        decorView.setListener(new DuDecorationViewWrap.DecorationListener<ImageDecorItem>() {
            @Override
            public void onItemClicked(ImageDecorItem item, DuDecorationViewWrap.Target target) {
                if (listener == null || item == null) {
                    return;
                }
                if (target == DuDecorationViewWrap.Target.LEFT_TOP_HANDLE) {
                    listener.onItemClosed(item.getItemId());
                } else if (target == DuDecorationViewWrap.Target.RIGHT_TOP_HANDLE) {
                    listener.onDurationClick(item.getItemId());
                }
            }

            @Override
            public void onItemChanged(ImageDecorItem item, DuDecorationViewWrap.Target target) {
                if (listener != null && item != null) {
                    listener.onItemChanged(item.getItemId());
                }
            }

            @Override
            public void onFocusChanged(@Nullable ImageDecorItem oldItem, @Nullable ImageDecorItem newItem) {
            }
        });
        decorView.setLeftTopHandles(DrawableIds.durec_focused_decor_handle_close,
                DrawableIds.durec_focused_decor_handle_close_pressed);
        decorView.setRightTopHandles(DrawableIds.durec_edit_media_duration_normal,
                DrawableIds.durec_edit_media_duration_press);
        decorView.setScaleHandles(DrawableIds.durec_focused_decor_handle_scale,
                DrawableIds.durec_focused_decor_handle_scale_pressed);
    }

    public View getDecorationView() {
        return decorView.getView();
    }

    public void setDecorationEnabled(boolean enabled) {
        decorView.setShowHandle(enabled);
    }

    /** Adds a new picture in the middle of the view, at most the view's size, focused. */
    public void addTextItem(long id, String imagePath) {
        int w = decorView.getViewWidth();
        int h = decorView.getViewHeight();
        ImageDecorItem item = new ImageDecorItem(w / 2f, h / 2f, w, h);
        item.setItemId(id);
        item.setImagePath(imagePath);
        float fit = Math.min(1f, Math.min(w / item.getInnerWidth(), h / item.getInnerHeight()));
        if (fit < 1f) {
            item.setSize(item.getInnerWidth() * fit, item.getInnerHeight() * fit);
        }
        decorView.addItem(item);
    }

    /** Adds a stored picture (hidden until focused). */
    public void addItemFromData(VideoEditPlayerInfo.PictureItem data) {
        int w = decorView.getViewWidth();
        int h = decorView.getViewHeight();
        ImageDecorItem item = new ImageDecorItem(data.centerX * w, data.centerY * h, w, h);
        item.setItemId(data.id);
        item.setImagePath(data.path);
        item.setSize(data.width * w, data.width * w / data.aspectRatio);
        item.setRotation(data.rotate);
        decorView.addItem(item);
    }

    /** The inverse of addItemFromData; the snippet's times are the caller's. */
    public void saveItemData(long id, VideoEditPlayerInfo.PictureItem out) {
        ImageDecorItem item = decorView.findById(id);
        if (item == null) {
            return;
        }
        int w = decorView.getViewWidth();
        int h = decorView.getViewHeight();
        out.id = id;
        out.path = item.getImagePath();
        out.centerX = item.getCenterX() / w;
        out.centerY = item.getCenterY() / h;
        out.rotate = item.getRotation();
        out.width = item.getDisplayWidth() / w;
        out.aspectRatio = item.getDisplayWidth() / item.getDisplayHeight();
    }

    public void focusItem(long id) {
        decorView.setVisibilityById(id, true);
        decorView.focusById(id);
    }

    public void blurItem(long id) {
        ImageDecorItem focused = decorView.getFocusedItem();
        if (focused != null && focused.getItemId() == id) {
            decorView.setFocusedItem(null);
        }
        decorView.setVisibilityById(id, false);
    }

    public void hideItem(long id) {
        blurItem(id);
    }

    public void clearFocus() {
        decorView.setFocusedItem(null);
        decorView.invalidateView();
    }

    public interface PictureWallListener {
        void onDurationClick(long id);

        void onItemChanged(long id);

        void onItemClosed(long id);
    }
}
