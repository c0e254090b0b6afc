package com.pelvorix.android.icon.loader;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A text file shows its type icon; a picture first its type icon, then its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class IconLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeIconThenThumbnail() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // a grid's icon, laid out: Glide loads for the size it shows
        view.layout(0, 0, 64, 64);
        IconLoader.loadIcon(LocalFile.fromPath(tmp.newFile("notes.txt").getPath()), view);
        assertEquals(R.drawable.file_icon_text, shadowOf(view.getDrawable()).getCreatedFromResId());

        File picture = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IconLoader.loadIcon(LocalFile.fromPath(picture.getPath()), view);
        assertEquals(R.drawable.file_icon_image, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.file_icon_image);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
