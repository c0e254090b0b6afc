package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A USB drive is attached; the explorer opens on its volume. */
@RunWith(RobolectricTestRunner.class)
public class UsbMonitorActivityTest {

    @Test
    public void theExplorerOpensTheAttachedVolume() {
        // the attached drive is the one removable volume
        File files = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(files, true);
        ShadowEnvironment.setExternalStorageState(files, Environment.MEDIA_MOUNTED);

        UsbMonitorActivity monitor = Robolectric.buildActivity(UsbMonitorActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        Intent forwarded = shadowOf(monitor).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), forwarded.getComponent().getClassName());

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, forwarded).setup().get();
        String volume = files.getAbsolutePath().substring(0, files.getAbsolutePath().indexOf("/Android/"));
        assertEquals(volume, explorer.getCurrentPath());
    }
}
