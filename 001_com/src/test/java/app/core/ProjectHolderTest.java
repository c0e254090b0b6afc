package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The edit project the tool screens share: a screen's changes count only once saved, and a new video starts empty. */
public class ProjectHolderTest {
    @Test
    public void changesCountOnlyOnceSavedAndResetStartsEmpty() {
        ProjectHolder.reset();
        VideoEditPlayerInfo trim = ProjectHolder.get();
        trim.name = "/sdcard/clip.mp4";
        trim.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        trim.trimInfo.startTime = 1000;
        trim.trimInfo.endTime = 5000;
        ProjectHolder.save(trim);

        // a screen that edits its copy and leaves without saving
        VideoEditPlayerInfo abandoned = ProjectHolder.get();
        abandoned.trimInfo.endTime = 2000;
        abandoned.name = "other";

        VideoEditPlayerInfo current = ProjectHolder.get();
        assertEquals("/sdcard/clip.mp4", current.name);
        assertEquals(5000, current.trimInfo.endTime);
        // saving a project without a trim removes it
        current.trimInfo = null;
        ProjectHolder.save(current);
        assertNull(ProjectHolder.get().trimInfo);

        ProjectHolder.reset();
        assertNull(ProjectHolder.get().name);
    }
}
