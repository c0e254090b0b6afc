package com.fenlerex.screen.recorder.picture.picker;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.core.StoragePaths;
import app.core.ViewIds;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenlerex.screen.recorder.picture.PictureEditActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Viewing one picture sent by another app: VIEW image/*, titled by its name, zoomed to the width; its edit opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class SinglePicturePreviewActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void viewedPictureIsTitledAndItsEditOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = folder.newFile("holiday.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // another app asks to view the picture; the system picks this screen by the manifest's filter
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*").setPackage(app.getPackageName());
        assertEquals(SinglePicturePreviewActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClassName(app, SinglePicturePreviewActivity.class.getName());

        SinglePicturePreviewActivity preview = Robolectric.buildActivity(SinglePicturePreviewActivity.class, view).setup().get();
        TextView title = preview.findViewById(ViewIds.__picker_title);
        waitFor(() -> "holiday".contentEquals(title.getText()));
        assertEquals("holiday", title.getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(ViewIds.durec_picture_share).getVisibility());
        SubsamplingScaleImageView image = preview.findViewById(ViewIds.durec_preview_image_jpg);
        waitFor(image::hasImage);
        assertTrue(image.hasImage());

        // the screen keeps its edit button hidden (bindOptionsVisibility); its listener is what runs here
        preview.findViewById(ViewIds.durec_picture_edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getPath(), edit.getStringExtra("path"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void narrowPictureOpensFilledToTheWidthAtItsTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(160, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/png")
                .setClassName(app, SinglePicturePreviewActivity.class.getName());
        SinglePicturePreviewActivity preview = Robolectric.buildActivity(SinglePicturePreviewActivity.class, view).setup().get();
        SubsamplingScaleImageView image = preview.findViewById(ViewIds.durec_preview_image_jpg);
        waitFor(image::isReady);
        // the view animates its zoom as it draws
        Canvas canvas = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        image.draw(canvas);
        Thread.sleep(700);
        image.draw(canvas);

        // the 160 pixels fill the screen's width (twice on 320), and the top of the page is shown
        assertEquals(image.getWidth() / 160f, image.getScale(), 0.01f);
        assertEquals(image.getHeight() / 2f / image.getScale(), image.getCenter().y, 1f);
    }

    /** Another app's pictures: served by content, with no file path to give. */
    public static class Pictures extends ContentProvider {
        static File served;

        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutAFileIsShownWithoutShareAndDeleteAndEditedFromItsContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        Pictures.served = folder.newFile("served.png");
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 150; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(Pictures.served)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Pictures.class, "other.app.pictures");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://other.app.pictures/7"), "image/png")
                .setClassName(app, SinglePicturePreviewActivity.class.getName());
        SinglePicturePreviewActivity preview = Robolectric.buildActivity(SinglePicturePreviewActivity.class, view).setup().get();
        SubsamplingScaleImageView image = preview.findViewById(ViewIds.durec_preview_image_jpg);
        waitFor(image::hasImage);
        assertTrue(image.hasImage());
        // nothing on this device to share or delete
        assertEquals(View.GONE, preview.findViewById(ViewIds.durec_picture_share).getVisibility());
        assertEquals(View.GONE, preview.findViewById(ViewIds.durec_picture_delete).getVisibility());

        // edit hands the content on to the picture editor, which decodes it; Save writes the edited copy
        preview.findViewById(ViewIds.durec_picture_edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(Uri.parse("content://other.app.pictures/7"), edit.getData());
        PictureEditActivity editor = Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get();
        View save = editor.findViewById(ViewIds.durec_save);
        waitFor(save::isEnabled);
        String editDir = StoragePaths.RecordMasterPaths.getEditPath();
        // the edit folder is shared with other tests that save an edited picture
        for (File old : new File(editDir).listFiles((dir, name) -> name.endsWith("_rmedited.jpg"))) old.delete();
        save.performClick();
        waitFor(editor::isFinishing);
        File[] saved = new File(editDir).listFiles((dir, name) -> name.endsWith("_rmedited.jpg"));
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(300, result.getWidth());
        assertEquals(100, result.getHeight());
        assertTrue(Color.red(result.getPixel(20, 50)) > 200 && Color.blue(result.getPixel(20, 50)) < 50);
        assertTrue(Color.blue(result.getPixel(280, 50)) > 200 && Color.red(result.getPixel(280, 50)) < 50);
    }

    @Test
    public void closesOnWhatItCannotShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File text = folder.newFile("notes.txt");
        Intent notAnImage = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(text), "text/plain")
                .setClassName(app, SinglePicturePreviewActivity.class.getName());
        assertTrue(Robolectric.buildActivity(SinglePicturePreviewActivity.class, notAnImage).setup().get().isFinishing());

        Intent gone = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder.getRoot(), "gone.png")), "image/png")
                .setClassName(app, SinglePicturePreviewActivity.class.getName());
        SinglePicturePreviewActivity preview = Robolectric.buildActivity(SinglePicturePreviewActivity.class, gone).setup().get();
        waitFor(preview::isFinishing);
        assertTrue(preview.isFinishing());
    }
}
