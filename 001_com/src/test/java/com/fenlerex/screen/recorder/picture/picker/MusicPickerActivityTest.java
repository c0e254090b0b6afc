package com.fenlerex.screen.recorder.picture.picker;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppContextHolder;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.picture.picker.fragment.OnlineMusicFragment;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorActionHandler;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorDefaultOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The music picker refuses a song the device can't decode and stays open, and asks again for an online song
 * after its mobile-data prompt was dismissed; picking a playable one is in AddBGMusicActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void songWithoutAnAudioTrackIsRefused() throws Exception {
        // listed by the media store, but the host's extractor finds no track in it
        MediaPickerActivityTest.Media.audios = new Object[][]{{folder.newFile("broken.mp3").getPath(), "audio/mpeg", 100L}};
        Robolectric.setupContentProvider(MediaPickerActivityTest.Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(ViewIds.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(ViewIds.audio_add).performClick();
        waitFor(() -> ShadowToast.shownToastCount() != 0);

        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.durec_nonsupport_music),
                lastToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void backOnTheMobileDataPromptLetsTheNextAddAskAgain() throws Exception {
        // the host's config lists one online song, not downloaded; the host's network is mobile data
        AppContextHolder.init(new AppContextHolder.VideoEditorBuilder().setContext(RuntimeEnvironment.getApplication())
                .setSupportPremium(true).setTrackingEnabled(false).setPaymentProvider(new VideoEditorActionHandler())
                .setEventReporter(new VideoEditorDefaultOptions())
                .setPaymentUi(new AppContextHolder.FileChooserProvider() {
                    @Override public String getString(int key) {
                        return key == 4 ? "[{\"cId\":1,\"music\":[{\"link\":\"http://127.0.0.1:9/song.mp3\",\"name\":\"song\"}]}]" : null;
                    }
                    @Override public void startPayment(Activity activity, AppContextHolder.FileSelectionCallback callback) { }
                }));
        MediaPickerActivityTest.Media.audios = new Object[0][];
        Robolectric.setupContentProvider(MediaPickerActivityTest.Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        RecyclerView online = null;
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnlineMusicFragment) {
                online = fragment.getView().findViewById(ViewIds.rv_list);
            }
        }
        online.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        online.layout(0, 0, 1080, 1920);

        online.getChildAt(0).findViewById(ViewIds.audio_add).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        online.getChildAt(0).findViewById(ViewIds.audio_add).performClick();

        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
