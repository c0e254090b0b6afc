package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.core.ProjectHolder;
import app.core.StringIds;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.videos.edit.timepicker.wheel.WheelView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerViewTest;

/** Caption screen started as the editor starts it on a trimmed clip: a caption typed, coloured and timed at the timeline's position goes into the project; an end at its start is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddCaptionActivityTest {
    @Test
    public void typedColouredAndTimedCaptionIsStoredInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(new File(app.getCacheDir(), "clip.mp4"), 100), 4000);
        ProjectHolder.reset();
        // the clip was trimmed to 1-4 s in the editor before
        VideoEditPlayerInfo trimmed = ProjectHolder.get();
        trimmed.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        trimmed.trimInfo.startTime = 1000;
        trimmed.trimInfo.endTime = 4000;
        ProjectHolder.save(trimmed);

        AddCaptionActivity.start(app, video.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        AddCaptionActivity activity = Robolectric.buildActivity(AddCaptionActivity.class, intent).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        assertEquals(app.getString(StringIds.durec_add_subtitle),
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
        // in the timing tab, an end at the start is refused; an end at 3 s is taken
        activity.findViewById(ViewIds.durec_caption_editor_tool_bar_color_duration_icon).performClick();
        WheelView endSeconds = activity.findViewById(ViewIds.caption_editor_end_time_picker).findViewById(ViewIds.time_second);
        TimePickerViewTest.turn(endSeconds, -2);
        activity.findViewById(ViewIds.durec_caption_editor_tool_bar_color_confirm_icon).performClick();
        assertEquals(app.getString(StringIds.durec_subtitles_time_warn),
                lastToast());
        TimePickerViewTest.turn(endSeconds, 3);
        activity.findViewById(ViewIds.durec_caption_editor_tool_bar_color_confirm_icon).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertTrue(activity.isFinishing());
        VideoEditPlayerInfo.SubtitleItem caption = ProjectHolder.get().subtitleInfo.subtitles.get(0);
        assertEquals("Hello", caption.text);
        assertEquals(0xFFF44336, caption.textColor);
        // it starts at the bar's position, the trimmed video's first frame, and is kept in the clip's own time
        assertEquals(1000, caption.startTime);
        assertEquals(4000, caption.endTime);
    }
}
