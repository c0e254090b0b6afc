package com.fenlerex.screen.recorder.videos.edit.activities.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.picture.picker.MediaPickerActivityTest;
import com.fenlerex.screen.recorder.picture.picker.MusicPickerActivity;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Background music as the editor starts it: a song picked from the device's music, set in the music dialog, goes into the project. */
@RunWith(RobolectricTestRunner.class)
public class AddBGMusicActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedSongIsStoredAsBackgroundMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(folder.newFile("clip.mp4"), 100), 4000);
        // one 3 s song in the device's music, which the host can play and decode
        File song = folder.newFile("song.mp3");
        DataSource songSource = DataSource.toDataSource(song.getPath());
        ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        MediaFormat pcm = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        pcm.setLong(MediaFormat.KEY_DURATION, 3_000_000);
        ShadowMediaExtractor.addTrack(songSource, pcm, new byte[8192]);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        // the picker opens the song by file descriptor: the host's player gives 3 s to all but the video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(video.getPath())) ? 4000 : 3000, 0));
        MediaPickerActivityTest.Media.audios = new Object[][]{{song.getPath(), "audio/mpeg", 100L}};
        Robolectric.setupContentProvider(MediaPickerActivityTest.Media.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectHolder.reset();

        AddBGMusicActivity.start(app, video.getAbsolutePath());
        AddBGMusicActivity activity = Robolectric.buildActivity(AddBGMusicActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        // the player and the buttons below it have their height
        assertTrue(activity.getPlayer().getHeight() > 0 && activity.findViewById(ViewIds.add_music_preview_btn).getHeight() > 0);

        // "add music" opens the picker; the user adds the one song listed
        activity.findViewById(ViewIds.add_music_left_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(ViewIds.rv_list);
        // the song and the "can't find your music" footer
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(ViewIds.audio_name)).getText().toString());
        // the add button shows
        ImageView add = list.getChildAt(0).findViewById(ViewIds.audio_add);
        assertTrue(add.getDrawable() != null && add.getMeasuredWidth() > 0);
        add.performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // the music dialog opens once the host has loaded the song; the user halves its volume and confirms, then taps OK
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // its volume bars and loop switch have their height, the video's own volume bar shown as for a clip with sound
        dialog.findViewById(ViewIds.bgm_audio_item).setVisibility(View.VISIBLE);
        dialog.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(ViewIds.bgm_music_seekbar).getHeight() > 0 && dialog.findViewById(ViewIds.bgm_loop_switch).getHeight() > 0);
        // its range bar draws the range's handles
        dialog.findViewById(ViewIds.range_seek).draw(new Canvas(Bitmap.createBitmap(320, 64, Bitmap.Config.ARGB_8888)));
        ((SeekBar) dialog.findViewById(ViewIds.bgm_music_seekbar)).setProgress(50);
        dialog.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertTrue(activity.isFinishing());
        VideoEditPlayerInfo.MusicItem music = ProjectHolder.get().musicInfo.musics.get(0);
        assertEquals(song.getPath(), music.musicPath);
        assertEquals(0.5f, music.musicVolume, 0.001f);
        // the whole 3 s song, looped over the 4 s video
        assertEquals(3000, music.musicEndTime - music.musicStartTime);
        assertEquals(4000, music.positionRight - music.positionLeft);
        assertTrue(music.looper);
    }

    @Test
    public void videosOwnVolumeIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(folder.newFile("clip.mp4"), 100), 4000);
        // the clip has a sound track too, which the host can decode
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        MediaFormat pcm = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        pcm.setLong(MediaFormat.KEY_DURATION, 4_000_000);
        ShadowMediaExtractor.addTrack(source, pcm, new byte[8192]);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        ProjectHolder.reset();

        AddBGMusicActivity.start(app, video.getAbsolutePath());
        AddBGMusicActivity activity = Robolectric.buildActivity(AddBGMusicActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);

        // with no music yet, the player shows the video's volume button; the user sets 150% and confirms, then taps OK
        View volume = activity.getPlayer().getChildAt(activity.getPlayer().getChildCount() - 1);
        assertEquals(View.VISIBLE, volume.getVisibility());
        volume.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // its close button shows
        assertTrue(((ImageView) dialog.findViewById(ViewIds.dialog_close)).getDrawable() != null);
        ((SeekBar) dialog.findViewById(ViewIds.seekbar)).setProgress(150);
        dialog.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertEquals(1.5f, ProjectHolder.get().musicInfo.audioVolume, 0.001f);
        assertNull(ProjectHolder.get().musicInfo.musics);
    }
}
