package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.core.ProjectHolder;
import app.core.StringRes2;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Caption screen (M6) started as the editor starts it: a caption typed and coloured at the timeline's position goes into the project. */
@RunWith(RobolectricTestRunner.class)
public class AddCaptionActivityTest {
    @Test
    public void typedAndColouredCaptionIsStoredInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(new File(app.getCacheDir(), "clip.mp4"), 100), 4000);
        ProjectHolder.reset();

        AddCaptionActivity.start(app, video.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        AddCaptionActivity activity = Robolectric.buildActivity(AddCaptionActivity.class, intent).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        assertEquals(app.getString(StringRes2.durec_add_subtitle),
                ((TextView) activity.findViewById(ViewIds.durec_title)).getText().toString());

        // the user taps "add", types the caption, picks red in the colour tab, confirms it and taps OK
        activity.findViewById(ViewIds.durec_caption_add).performClick();
        ((EditText) activity.findViewById(ViewIds.durec_caption_editor_add_caption_et)).setText("Hello");
        activity.findViewById(ViewIds.durec_caption_editor_tool_bar_color_typeface_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the colour strip's third of eight swatches: white, black, red, ...
        View strip = activity.findViewById(ViewIds.color_picker);
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getWidth() * 5 / 16, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, strip.getWidth() * 5 / 16, 5, 0));
        activity.findViewById(ViewIds.durec_caption_editor_tool_bar_color_confirm_icon).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertTrue(activity.isFinishing());
        VideoEditPlayerInfo.SubtitleItem caption = ProjectHolder.get().subtitleInfo.subtitles.get(0);
        assertEquals("Hello", caption.text);
        assertEquals(0xFFF44336, caption.textColor);
        // a new caption starts at the bar's position and lasts two seconds
        assertEquals(0, caption.startTime);
        assertEquals(2000, caption.endTime);
    }
}
