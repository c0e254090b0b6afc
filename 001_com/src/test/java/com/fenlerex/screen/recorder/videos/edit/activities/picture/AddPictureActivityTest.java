package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.picture.picker.MediaPickerActivity;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivityTest;
import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Picture overlays from the editor hub's tab: a picked picture is placed on the video, its display time set through its handle, and OK stores it with that range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddPictureActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPictureIsStoredWithItsTimeRange() throws Exception {
        Intent intent = VideoEditActivityTest.openTab(folder.newFile("clip.mp4"), 1009);
        // the host's AVC codec, which the thumbnail strip decodes with (it passes the bytes through)
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 240, 320);
        for (boolean encoder : new boolean[] {false, true}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(encoder ? "fake.avc.encoder" : "fake.avc.decoder")
                    .setIsEncoder(encoder).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(avc).setIsEncoder(encoder)
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        }
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("video/avc", passThrough);
        ShadowMediaCodec.addEncoder("video/avc", passThrough);
        File picture = folder.newFile("sticker.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AddPictureActivity activity = Robolectric.buildActivity(AddPictureActivity.class, intent).setup().get();
        // the screen opens the clip for thumbnails with that codec, then the player prepares
        VideoEditActivityTest.idleUntil(() -> activity.isFinishing()
                || activity.findViewById(ViewIds.edit_video_loading).getVisibility() != View.VISIBLE);
        assertFalse(activity.isFinishing());
        activity.findViewById(ViewIds.durec_picture_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem picked = new ImageItem();
        picked.setPath(picture.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<>(List.of(picked))));
        // the timeline draws its new snippet selected, with its handles, as on a device; the picture stays
        View bar = activity.findViewById(ViewIds.durec_picture_snippetbar_container);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // the picture sits centred, 160x80 px, focused: its top-right handle opens the display-time dialog
        ViewGroup overlay = activity.getPlayer().findViewById(ViewIds.overlay_container);
        View wall = overlay.getChildAt(overlay.getChildCount() - 1);
        float x = wall.getWidth() / 2f + 80;
        float y = wall.getHeight() / 2f - 40;
        wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Dialog times = ShadowDialog.getLatestDialog();
        ((TimePickerView) times.findViewById(ViewIds.end_time_picker)).setTimeRange(0, 3000, 2500);
        times.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        List<VideoEditPlayerInfo.PictureItem> pictures = ProjectHolder.get().pictureInfo.pictures;
        assertEquals(1, pictures.size());
        // placed at the playhead (0), centred on the frame, shown until 2.5 s as set in the dialog
        assertEquals(picture.getPath(), pictures.get(0).path);
        assertEquals(0, pictures.get(0).startTime);
        assertEquals(2500, pictures.get(0).endTime);
        assertEquals(0.5f, pictures.get(0).centerX, 1e-4f);
        assertTrue(activity.isFinishing());
    }
}
