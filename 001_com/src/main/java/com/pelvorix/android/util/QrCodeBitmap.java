/*
 * Renders text as a QR code bitmap through ZXing's QRCodeWriter, mapping each module of the
 * resulting matrix to one of two ARGB colors. createQrBitmap fills in UTF-8, error correction
 * level H, and opaque black on opaque white, then defers to createColoredQrBitmap.
 */
package com.pelvorix.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeBitmap {
    @Nullable
    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix,
                                        @Nullable String marginRef) {
        return createColoredQrBitmap(content, widthPix, heightPix, "UTF-8", "H",
                                     marginRef, 0xff000000, 0xffffffff);
    }

    @Nullable
    public static Bitmap createColoredQrBitmap(String content, int widthPix, int heightPix,
                                               @Nullable String characterSetRef,
                                               @Nullable String errorCorrectionLevelRef,
                                               @Nullable String marginRef,
                                               @ColorInt int colorOn, @ColorInt int colorOff) {
        // Empty content, non-positive sizes and encoding failures all return null instead of
        // throwing.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (widthPix <= 0 || heightPix <= 0) {
            return null;
        }

        try {
            // Each hint is only added when its text is non-empty, so omitted values fall back to
            // ZXing's own defaults.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSetRef)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSetRef);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevelRef)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevelRef);
            }
            if (!TextUtils.isEmpty(marginRef)) {
                hints.put(EncodeHintType.MARGIN, marginRef);
            }
            BitMatrix matrix = new QRCodeWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // The pixel array is row-major with widthPix entries per row, so at width 100 the
            // point x 3, y 2 lands at index 203. setPixels later reads the array with the same
            // stride.
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = colorOn;
                    } else {
                        pixels[y * widthPix + x] = colorOff;
                    }
                }
            }

            // ARGB_8888 keeps the alpha channel of both colors.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
