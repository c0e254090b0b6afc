package com.pelvorix.android.pop;

import android.content.Intent;
import android.os.Environment;

import com.pelvorix.android.pop.app.openscreenad.NewSplashActivityTest;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command (not a test): runs the launcher under Robolectric as a user would,
 * agreeing to the privacy terms and granting storage, reaches the main screen, opens a folder of
 * files it made and prints what the screen lists.
 * mvn -B test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void start() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Start");
        new File(folder, "Music").mkdirs();
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "photo.jpg").createNewFile();

        Intent main = NewSplashActivityTest.startAsAUser();
        System.out.println("launcher: agreed, granted storage, opened " + main.getComponent().getClassName());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, main).setup().get();
        System.out.println("main screen: window 1 shows " + explorer.getCurrentPath());

        explorer.openPath(folder.getAbsolutePath());
        System.out.println(explorer.getCurrentPath() + " lists:");
        for (String name : FileExplorerActivityTest.shownNames(explorer)) {
            System.out.println("  " + name);
        }
    }
}
