package com.fenlerex.screen.recorder.videos.gifconvert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.gif.encoder.GifEncoder;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.pelvorix.android.pop.R;

import app.core.EditGifEncoder;
import app.core.EncodeProgressListener;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;

import java.io.File;

/**
 * Turns the chosen range of a video (milliseconds, picked on the range bar) into an animated GIF
 * in the GIF folder, with the encoder's progress shown while it runs.
 */
public class GifConvertActivity extends BaseActivity {

    private String videoPath;
    private RangeSeekBar rangeBar;
    private ProgressBar progressBar;
    private View convertButton;
    private EditGifEncoder encoder;
    /** Whether the running conversion wrote a frame (the encoder reports progress under 105 after each). */
    private volatile boolean framed;
    private VideoSize videoSize;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, GifConvertActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("extra_video_path");
        videoSize = FileUtils.getVideoSize(videoPath);
        int duration = (int) FileUtils.getVideoDuration(videoPath);
        if (TextUtils.isEmpty(videoPath) || duration <= 0) {
            ToastUtils.show(StringIds.durec_failed_to_edit_video);
            finish();
            return;
        }
        setContentView(R.layout.durec_gif_convert_activity);
        rangeBar = (RangeSeekBar) findViewById(R.id.gif_convert_range_seek_bar);
        rangeBar.setMax(duration);
        rangeBar.setLeftCursorValue(0);
        rangeBar.setRightCursorValue(duration);
        progressBar = (ProgressBar) findViewById(R.id.gif_convert_progress);
        progressBar.setVisibility(View.GONE);
        convertButton = findViewById(R.id.gif_convert_btn);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convert();
            }
        });
    }

    private void convert() {
        final long start = rangeBar.getLeftCursorValue();
        final long end = rangeBar.getRightCursorValue();
        convertButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(105);
        progressBar.setProgress(0);
        final String name = new File(videoPath).getName().replaceAll("\\.[^.]*$", "");
        final File output = new File(StoragePaths.RecordMasterPaths.getGifPath(), name + "_" + start + "_" + end + ".gif");
        framed = false;
        encoder = new EditGifEncoder(new GifEncoder());
        encoder.setVideoSource(videoSize);
        encoder.setTimeRange(new Pair<>(start, end));
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                encoder.startEncode(videoPath, output.getPath(), new EncodeProgressListener() {
                    @Override
                    public void onProgress(final int done, int total) {
                        framed |= done < total;
                        ThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(done);
                            }
                        });
                    }
                });
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConverted(output);
                    }
                });
            }
        });
    }

    private void onConverted(File output) {
        encoder = null;
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        convertButton.setEnabled(true);
        if (framed && output.isFile() && output.length() > 0) {
            ToastUtils.showShort(this, output.getPath());
        } else {
            ToastUtils.show(StringIds.durec_failed_to_edit_video);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (encoder != null) {
            encoder.stopEncode();
        }
    }

    @Override
    public String getPageName() {
        return "gifConvert";
    }
}
