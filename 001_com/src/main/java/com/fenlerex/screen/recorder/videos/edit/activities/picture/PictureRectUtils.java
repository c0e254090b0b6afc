/*
 * Moves stored picture rectangles so they stay inside a source frame of the given pixel size. For
 * each item, the normalized center and width are scaled to pixels, the height is derived from
 * aspectRatio, and the rect goes to DecorationBounds.keepInBounds with the item's rotation. Only
 * the resulting center is written back, normalized again; width and ratio are left as they were.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerex.screen.recorder.videos.edit.activities.decor.DecorationBounds;

import app.core.VideoEditPlayerInfo;

import java.util.List;

public class PictureRectUtils {
    public static void transformPictureRects(
            Context context,
            List<VideoEditPlayerInfo.PictureItem> pictureItems,
            int sourceWidth, int sourceHeight) {
        if (pictureItems == null || pictureItems.isEmpty()) {
            return;
        }

        RectF rect = new RectF();
        for (VideoEditPlayerInfo.PictureItem pictureItem : pictureItems) {
            // keepInBounds shrinks the bound in place, so each picture gets a fresh one
            Rect contentBound = new Rect(0, 0, sourceWidth, sourceHeight);
            float centerX = pictureItem.centerX * sourceWidth;
            float centerY = pictureItem.centerY * sourceHeight;
            float rectWidth = pictureItem.width * sourceWidth;
            float originalRatio = pictureItem.aspectRatio;
            // Height follows from the stored ratio: a width of 0.25 in a 1280 px frame is 320 px,
            // and a ratio of 1.6 gives 200 px.
            float rectHeight = rectWidth / originalRatio;

            float halfWidth = rectWidth / 2;
            float halfHeight = rectHeight / 2;
            rect.left = centerX - halfWidth;
            rect.top = centerY - halfHeight;
            rect.right = centerX + halfWidth;
            rect.bottom = centerY + halfHeight;
            DecorationBounds.keepInBounds(context, rect, pictureItem.rotate, contentBound);
            // Dividing by the frame size turns the adjusted pixel center back into the 0..1
            // fractions the item stores.
            pictureItem.centerX = rect.centerX() / sourceWidth;
            pictureItem.centerY = rect.centerY() / sourceHeight;
        }
    }
}
