package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelvorix.fenlerex.permmgrservice.service.ESPermMgrService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app's permissions through the external permission service (its stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class PermissionServiceClientTest {
    private final String[] value = new String[1];
    private final boolean[] enabled = new boolean[1];

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void query() throws Exception {
        value[0] = null;
        PermissionServiceClient.queryPermission("com.example.camera", "en", v -> value[0] = v);
        waitFor(() -> value[0] != null);
    }

    @Test
    public void listsTheAppsPermissionsAndRevokesOne() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.camera";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), ESPermMgrService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ESPermMgrService").setComponent(component), component,
                Robolectric.buildService(ESPermMgrService.class).create().get().onBind(null));

        PermissionServiceClient.requestPermissionState(v -> enabled[0] = v);
        waitFor(() -> enabled[0]);
        assertEquals(true, enabled[0]);

        query();
        JSONObject camera = new JSONObject(value[0]).getJSONArray("perms").getJSONObject(0);
        assertEquals("android.permission.CAMERA", camera.getString("key"));
        assertEquals(1, camera.getInt("disable"));

        PermissionServiceClient.revokePermission("com.example.camera", "android.permission.CAMERA");
        shadowOf(Looper.getMainLooper()).idle();
        query();
        assertEquals(0, new JSONObject(value[0]).getJSONArray("perms").getJSONObject(0).getInt("disable"));
    }
}
