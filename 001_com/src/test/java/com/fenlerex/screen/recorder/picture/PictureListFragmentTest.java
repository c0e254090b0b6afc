package com.fenlerex.screen.recorder.picture;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppNavigator;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.andpermission.PermissionActivity;
import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.picture.picker.MediaPreviewActivity;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.pelvorix.android.pop.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The screenshot gallery in its stand-in host, PictureListActivity: it lists the
 * screenshot folder, takes a new one from the broadcast, previews, shares, deletes and stitches.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureListFragmentTest {
    private Application app;
    private File shots;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        shots = new File(StoragePaths.RecordMasterPaths.getScreenshotPaths().get(0));
        shots.mkdirs();
        // the storage outlives a test: each starts with empty picture folders
        for (File dir : new File[] {shots, new File(StoragePaths.RecordMasterPaths.getGifPath())}) {
            for (File file : dir.listFiles(File::isFile)) {
                file.delete();
            }
        }
    }

    /** A screenshot taken at the given second. */
    private String shot(String name, long second) throws Exception {
        File file = new File(shots, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(second * 1000);
        return file.getPath();
    }

    private FragmentActivity showGallery() {
        return Robolectric.buildActivity(PictureListActivity.class).setup().get();
    }

    private static View tick(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.durec_picture_list_tick);
    }

    @Test
    public void listsAddsDeletesAndStitchesScreenshots() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        String older = shot("older.png", 1000);
        String newer = shot("newer.png", 2000);
        FragmentActivity host = showGallery();
        RecyclerView list = host.findViewById(ViewIds.durec_picture_list_recycle_view);
        // the header row and the two screenshots
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        // a new screenshot is announced and comes first
        String fresh = shot("fresh.png", 3000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.fenlerex.screen.recorder.action.ADD_NEW_IMAGE")
                .putExtra("key_image_path", fresh));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());

        // tick it, delete, confirm: the file goes and so does its row
        tick(list, 1).performClick();
        host.findViewById(ViewIds.durec_picture_list_delete).performClick();
        ((DurecDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.pos_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(new File(fresh).exists());
        assertEquals(3, list.getAdapter().getItemCount());

        // tick the older, then the newer screenshot and stitch them in that order
        tick(list, 2).performClick();
        tick(list, 1).performClick();
        host.findViewById(ViewIds.durec_picture_list_stitch).performClick();
        Intent stitch = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureCompositionActivity.class.getName(), stitch.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(older);
        paths.add(newer);
        assertEquals(paths, stitch.getStringArrayListExtra("extra_image_paths"));
    }

    @Test
    public void aLaterFileThatIsNotDeletedIsReportedAsFailed() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(shot("gone.png", 1000));
        paths.add(new File(shots, "missing.png").getPath());
        int[] succeeded = {0};
        int[] failed = {0};
        AppNavigator.showDeleteImagesDialog(showGallery(), paths, new ImageDeleter.DeleteCallback() {
            @Override public void onDeleteSucceeded() { succeeded[0]++; }
            @Override public void onDeleteFailed() { failed[0]++; }
        });
        ((DurecDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.pos_btn).performClick();
        waitFor(() -> succeeded[0] + failed[0] == 2);
        assertEquals(1, succeeded[0]);
        assertEquals(1, failed[0]);
    }

    @Test
    public void tappedPicturePreviewsAndTickedOnesGoToTheChooser() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        shot("older.png", 1000);
        shot("newer.png", 2000);
        FragmentActivity host = showGallery();
        RecyclerView list = host.findViewById(ViewIds.durec_picture_list_recycle_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // the older picture is the second row: the preview opens on the second of the two
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.durec_picture_list_image).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("current_item", -1));

        tick(list, 2).performClick();
        tick(list, 1).performClick();
        View share = host.findViewById(ViewIds.durec_picture_list_share);
        waitFor(share::isSelected);
        share.performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // once shared the ticks are cleared
        waitFor(() -> !share.isSelected());
        assertFalse(share.isSelected());
    }

    private static String headerText(RecyclerView list) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.durec_list_select_dir_name))
                .getText().toString();
    }

    @Test
    public void theHeaderFiltersByKindWithItsCount() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        shot("one.png", 1000);
        shot("two.png", 2000);
        new FileOutputStream(new File(StoragePaths.RecordMasterPaths.getGifPath(), "clip.gif")).close();
        FragmentActivity host = showGallery();
        RecyclerView list = host.findViewById(ViewIds.durec_picture_list_recycle_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("3 pictures", headerText(list));

        // the header's popup has the rows all, screenshots, edited, GIFs
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.durec_list_select_dir).performClick();
        ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getCount());
        rows.performItemClick(rows, 3, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && headerText(list).equals("1 GIF"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1 GIF", headerText(list));
    }

    @Test
    public void stitchWantsTwoPicturesAndNoGif() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        shot("page.png", 1000);
        File gif = new File(StoragePaths.RecordMasterPaths.getGifPath(), "clip.gif");
        new FileOutputStream(gif).close();
        gif.setLastModified(2000 * 1000L);
        FragmentActivity host = showGallery();
        RecyclerView list = host.findViewById(ViewIds.durec_picture_list_recycle_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View stitch = host.findViewById(ViewIds.durec_picture_list_stitch);

        tick(list, 2).performClick();
        stitch.performClick();
        assertEquals(app.getString(R.string.durec_picture_stitch_enable), ShadowToast.getTextOfLatestToast());
        tick(list, 1).performClick();
        stitch.performClick();
        assertEquals(app.getString(R.string.durec_cannot_stitch_gifs), lastToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void withoutStorageItAsksAndOnceGrantedTellsThereIsNothingYet() throws Exception {
        FragmentActivity host = showGallery();
        View list = host.findViewById(ViewIds.durec_picture_list_recycle_view);
        waitFor(() -> host.findViewById(ViewIds.no_permission_function_btn).isShown());
        View ask = host.findViewById(ViewIds.no_permission_function_btn);
        assertTrue(ask.isShown());
        assertEquals(View.GONE, list.getVisibility());
        // refused at the system prompt, it tells why it asks
        ask.performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(1, StoragePermissions.STORAGE, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(StringIds.durec_access_storage_permission_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.emoji_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        ask.performClick();
        waitFor(() -> host.findViewById(ViewIds.durec_empty_message) != null);
        assertFalse(ask.isShown());
        // the header row stays, with the empty folders' message under it
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, ((RecyclerView) list).getAdapter().getItemCount());
        TextView message = host.findViewById(ViewIds.durec_empty_message);
        assertTrue(message.isShown());
        assertEquals(app.getString(R.string.durec_picture_list_empty), message.getText().toString());
    }
}
