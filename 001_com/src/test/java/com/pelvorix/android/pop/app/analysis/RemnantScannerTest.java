package com.pelvorix.android.pop.app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;

import app.core.RemnantPackageData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Leftover folders after an uninstall: the app's own folders and the ones assigned to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class RemnantScannerTest {

    @Test
    public void findsTheAppsOwnAndAssignedFoldersAndForgetsTheAssignmentAfterwards() throws Exception {
        String root = PathUtils2.getStoragePaths().get(0);
        File data = new File(root, "Android/data/com.example.gone/files");
        File saves = new File(root, "GameSaves");
        assertTrue(data.mkdirs() && saves.mkdirs());
        RemnantPackageData.getInstance().startRemove(RuntimeEnvironment.getApplication(), new LocalFile(saves),
                "com.example.gone", true, null);
        assertEquals("com.example.gone",
                RemnantPackageData.getInstance().findRemnant(new LocalFile(data)).packageName);

        List<String> found = new ArrayList<>();
        for (RemnantPackageData.RemnantFolder folder : RemnantScanner.getInstance().findRemnantFolders("com.example.gone")) {
            found.add(folder.path);
        }
        assertEquals(2, found.size());
        assertTrue(found.contains(saves.getPath()));

        RemnantScanner.getInstance().removePackage("com.example.gone");
        assertEquals(1, RemnantScanner.getInstance().findRemnantFolders("com.example.gone").size());
    }
}
