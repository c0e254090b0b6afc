package app.core;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fenlerex.screen.recorder.andpermission.PermissionActivity;
import com.pelvorix.android.pop.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A permission refused at the system prompt is asked for again with a dialog that tells why. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void aRefusedMicrophoneIsAskedForWithItsReason() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequester.requestPermissions(host, null, "record", Manifest.permission.RECORD_AUDIO);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(host.getString(R.string.durec_access_record_audio_permission_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.emoji_message)).getText().toString());
    }
}
