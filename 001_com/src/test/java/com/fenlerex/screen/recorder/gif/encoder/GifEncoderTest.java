package com.fenlerex.screen.recorder.gif.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video-to-GIF encoding: frames in, an animated GIF out. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap frame(int shift) {
        int w = 256;
        int h = 40;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // a gradient with many colours, so tables, widening and LZW resets are all used
                pixels[y * w + x] = 0xff000000 | ((x * 4 + shift) & 0xff) << 16 | (y * 6) << 8 | ((x + y) * 2 & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Test
    public void framesBecomeAnAnimatedGifThatDecodes() throws Exception {
        File out = new File(folder.getRoot(), "clip.gif");
        GifEncoder encoder = new GifEncoder();
        encoder.init(256, 40, out.getPath());
        assertTrue(encoder.start());
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = frame(i * 60);
            assertTrue(encoder.addFrame(bitmap, 40));
            bitmap.recycle();
        }
        assertTrue(encoder.finish());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            BufferedImage second = reader.read(1);
            assertEquals(256, second.getWidth());
            int rgb = second.getRGB(10, 20);
            int expectedRed = (10 * 4 + 60) & 0xff;
            assertTrue(Math.abs(((rgb >> 16) & 0xff) - expectedRed) <= 8);
            assertTrue(Math.abs(((rgb >> 8) & 0xff) - 120) <= 8);
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("4", control.getAttribute("delayTime")); // 40 ms in hundredths
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void anUnwritablePathFailsAtInit() throws Exception {
        new GifEncoder().init(10, 10, new File(folder.getRoot(), "no/such/dir.gif").getPath());
    }
}
