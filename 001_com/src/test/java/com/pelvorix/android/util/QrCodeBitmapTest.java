package com.pelvorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A QR code bitmap that reads back as its text; empty text or a bad size gives none. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeBitmapTest {

    @Test
    public void qrBitmapReadsBackAsItsText() throws Exception {
        Bitmap bitmap = QrCodeBitmap.createQrBitmap("fenlerex share 7: notes.txt", 200, 200, "1");
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertEquals("fenlerex share 7: notes.txt", text);

        assertNull(QrCodeBitmap.createQrBitmap("", 200, 200, null));
        assertNull(QrCodeBitmap.createQrBitmap("x", -1, 200, null));
    }
}
