package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import com.fenlerex.screen.recorder.picture.picker.data.MusicTypeResources;
import com.zenberix.runtime.PermissionHandler;
import java.lang.reflect.Field;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The resource apk that aapt makes keeps the numbers the code's R tables and id classes use, and has the resources
 * that the code reads by number (an overlay request without a message of its own shows the default one, the music
 * picker's type names are music types).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void everyIdOfTheFlattenedTableKeepsItsNumberInTheResourceApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Field field : com.pelvorix.fenlerex.explorer.R$id.class.getFields()) {
            int number = field.getInt(null);
            assertEquals(field.getName(), number, R.id.class.getField(field.getName()).getInt(null));
            assertEquals(field.getName(), context.getResources().getResourceEntryName(number));
        }
    }

    @Test
    public void literalViewIdsResolveToDefinedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("id", context.getResources().getResourceTypeName(app.core.ViewIds.BLOCK));
        assertEquals("com.pelvorix.fenlerex.explorer", context.getPackageName());
    }

    @Test
    public void theMusicPickersTypeNamesReadTheirOwnStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Calm", context.getString(MusicTypeResources.getResourceId(5)));
    }

    @Test
    public void anOverlayRequestWithoutAMessageShowsTheDefaultOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Integer> permissions = new HashMap<>();
        permissions.put(Manifest.permission.SYSTEM_ALERT_WINDOW, 0);
        PermissionHandler.RequestBuilder.from(activity).permissions(permissions).build().show();
        String message = activity.getString(R.string.system_alter_permissions_msg);
        assertTrue(app.core.FinderFilterManagerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message).isShown());
    }
}
