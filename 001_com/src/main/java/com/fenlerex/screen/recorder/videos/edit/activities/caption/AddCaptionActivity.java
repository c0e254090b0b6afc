/*
 * Runs the screen where captions are added to and edited on a video, keeping two views of each
 * caption in step: a MultiTrackBar piece that holds its timing and row, and a CaptionEditor item
 * drawn over the player that holds its text and style. The value returned by createPiece serves as
 * both the piece id and the caption item id. When the player is prepared, the screen computes the
 * usable timeline length, builds the thumbnail strip and loads stored subtitles into both views.
 * From then on, player progress scrolls the bar and user scrolling of the bar seeks the player.
 * Saving collects the pieces back into SubtitleItems in source-video time and stores them through
 * ProjectHolder. Frame grabbing, decoder setup and grabber release are queued on one HandlerThread
 * so they never overlap.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.core.ColorRes;
import app.core.DebugFlags;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.FontFileManager;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.TimelineMapper;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.picture.ui.GuideBubbleWindow;
import com.fenlerex.screen.recorder.utils.ColorUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.KeyboardVisibilityHelper;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditConfig;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.TypefaceWrapper;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack.MultiTrackBar;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack.MultiTrackBarListeners;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack.PieceView;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack.Piece;
import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;
import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerView;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddCaptionActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    private static final String TAG = "AddCap";

    /**
     * Holds the caption items drawn over the player; its item ids are the same values as the piece
     * ids in snippetBar, which is how deletions and focus changes are routed between the two.
     */
    private CaptionEditor captionEditor;

    /**
     * Copy of the focused caption's text, colour and font, taken when editing starts;
     * restoreEditor writes these back when an edit of an existing caption is cancelled.
     */
    private String captionText;
    private int captionColor;
    private TypefaceWrapper captionFont;

    /**
     * Every change to this field is mirrored into both the focused caption and the piece whose id
     * is selectedCaptionTime.
     */
    private EditText captionEditText;

    /**
     * Timeline of caption pieces in timeline milliseconds, running from 0 to maxDuration.
     */
    private MultiTrackBar snippetBar;

    private TextView durationText;

    /**
     * Project info from ProjectHolder. It feeds both time mappings, and its subtitle list is what
     * gets saved and what shouldConfirmExit compares against. It is null until onCreate sets it,
     * and the mappings return times unchanged while it is null.
     */
    private VideoEditPlayerInfo subtitleData;

    /**
     * Decides whether cancel deletes the caption or restores its snapshot, and whether the report
     * names the action "add" or "edit".
     */
    private boolean isNewCaption = true;
    /**
     * Last progress position, mapped to timeline time and clamped to 0..maxDuration.
     */
    private long currentPosition;
    /**
     * Id of the caption under edit, or -1 before any caption has been added or edited.
     */
    private long selectedCaptionTime = -1;
    /**
     * Render stages enabled in the in-page player. The preview activity gets these plus
     * "SubtitleRender".
     */
    private String[] renderNames = new String[]{"BGMRender", "BackgroundRender", "CropRender", "RotateRender", "PictureRender"};

    private View closeIcon;
    private ImageView keyboardIcon;
    private ImageView colorIcon;
    private ImageView durationIcon;
    private ConstraintLayout toolBar;
    private ConstraintLayout editorContainer;

    private View confirmIcon;

    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;

    private ViewGroup durationPanel;
    private FrameLayout colorPanel;

    /**
     * True only during a user-driven seek from the bar, so that progress callbacks fired meanwhile
     * do not scroll the bar back.
     */
    private boolean isDraggingSnippet = false;
    /**
     * Set on the first rendered frame and cleared in onPause. Caption reordering on selection
     * changes only happens while it is true.
     */
    private boolean isPlaying = false;
    /**
     * Makes thumbnails and stored subtitles load only on the first onPlayerPrepared call, so
     * pieces are not added twice when preparation repeats.
     */
    private boolean needsThumbnailInit = true;
    private long videoDuration = 0;

    /**
     * Set by isValidVideo and used on the thumbnail thread. Its decoder is released on pause and
     * set up again when the player is prepared.
     */
    private VideoThumbGrabber frameGrabber;
    private ThumbnailHandler thumbnailHandler;
    /**
     * Number of thumbnail slots in the strip, with one slot for roughly every 2000 ms of timeline;
     * computed in onPlayerPrepared.
     */
    private int thumbnailCount;

    private View snippetPointerLine;
    private ImageView snippetPointer;
    private TextView snippetTimeText;
    private TextView snippetRightTimeText;
    private ImageView addButton;

    private KeyboardVisibilityHelper keyboardWatcher;
    /**
     * True while a caption is being added or edited. In this state the add button does nothing,
     * back cancels the edit, the page save is disabled and keyboard height moves the toolbar.
     */
    private boolean editMode;

    /**
     * Report flags for one edit session, cleared by resetEditFlags.
     */
    private boolean textEdited;
    private boolean timeChanged;
    private String fontEffect = "none";
    private String fontName = "none";
    /**
     * Each skipFirst flag swallows the first change callback after resetEditFlags, which is the
     * program setting initial values (setText, picker refresh, updateTimePickers) rather than a
     * user change.
     */
    private boolean skipFirstTextChange = true;
    private boolean skipFirstStyleChange = true;
    private boolean skipFirstDurationChange = true;
    /**
     * Effective timeline length in ms from TimelineMapper; it stays 0 until the player is
     * prepared.
     */
    private long maxDuration = 0;

    /**
     * Passes the video path as "extra_video_path". NEW_TASK allows a non-activity context to start
     * it, and CLEAR_TOP removes any activities above an existing instance.
     */
    public static void start(Context context, String videoPath) {
        Intent starter = new Intent(context, AddCaptionActivity.class);
        starter.putExtra("extra_video_path", videoPath);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    /**
     * Needs both subtitleData and videoDuration, so it is called in onPlayerPrepared after the
     * duration is read.
     */
    private void updateMaxDuration() {
        this.maxDuration =
                TimelineMapper.getEffectiveDurationOf(subtitleData, videoDuration);
    }

    /**
     * The setup order matters. initEditorViews must run before initSnippetBar, which attaches the
     * picker to colorPanel. initSnippetBar must run before initPlayer, which adds the caption
     * editor's decor view as a player overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If base-class setup has already finished the activity, none of the screen is built.
        if (isFinishing()) {
            return;
        }
        inflateToolContent(ResourceIds.durec_video_edit_add_caption_layout);
        inflateExtraContent(ResourceIds.durec_video_edit_caption_editor_view);
        initEditorViews();
        initSnippetBar();
        initPlayer();
        initKeyboardWatcher();
        subtitleData = ProjectHolder.get();
        // loadSubtitles and the save paths expect subtitleInfo to be present, so an empty one is
        // created here.
        if (subtitleData.subtitleInfo == null) {
            subtitleData.subtitleInfo = new VideoEditPlayerInfo.SubtitleInfo();
        }
        setShouldRestoreState(false);
        
        // The add hint is anchored to addButton, so it waits for the first layout pass. The
        // listener removes itself so the hint is attempted only once.
        final ViewTreeObserver viewTreeObserver = getRootView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showAddHint();
            }
        });
        LogUtil.reportPageShow();
    }

    /**
     * Connects player progress to the bar, play state to caption decorations, full-screen to the
     * preview, and the first rendered frame to caption stacking order.
     */
    private void initPlayer() {
        VideoEditPlayer player = getPlayer();
        player.setFullScreenVisible(true);
        player.setOnShowFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });
        player.addProgressListener(new VideoRenderPlayer.PlaybackProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                // Player position is a source-video time; it is mapped onto the timeline and
                // clamped to 0..maxDuration before it drives the bar.
                currentPosition = toVideoTime(position, true);
                snippetTimeText.setText(RangeSeekBarContainer.formatTimestamp(currentPosition, maxDuration));
                if (!isDraggingSnippet) {
                    snippetBar.scrollToTime(currentPosition, false);
                }
            }
        });
        // Caption decorations such as edit handles are hidden while playing and shown again when
        // paused.
        player.addStateListener(new ExoMediaPlayer.StateChangeListener() {
            @Override
            public void onStateChanged(boolean play, int what, int extra) {
                if (play) {
                    captionEditor.setDecorEnabled(false);
                } else {
                    captionEditor.setDecorEnabled(true);
                }
            }
        });
        player.addOverlayView(captionEditor.getDecorView());
        // On the first frame after start or resume, the ids of all pieces covering the current
        // timeline position are passed to reorderItems.
        player.addRenderedListener(new ExoMediaPlayer.RenderListener() {
            @Override
            public void onRenderedFirstFrame() {
                if (!isPlaying) {
                    isPlaying = true;
                    long pos = player.getCurrentPosition();
                    pos = toVideoTime(pos, true);
                    List<Piece> pieces = snippetBar.findPiecesAtTime(pos);
                    if (pieces != null) {
                        List<Long> list = new ArrayList<>();
                        for (Piece piece : pieces) {
                            list.add(piece.getPieceId());
                        }
                        captionEditor.reorderItems(list);
                    }
                }
            }
        });
    }

    /**
     * Called before each add or edit so that the report only counts changes made in that session.
     */
    private void resetEditFlags() {
        textEdited = false;
        timeChanged = false;
        fontEffect = "none";
        fontName = "none";
        skipFirstStyleChange = true;
        skipFirstTextChange = true;
        skipFirstDurationChange = true;
    }

    /**
     * The smallest side of each grabbed frame is capped at a dimension resource. setDataSource
     * throws IOException for an unreadable path, which isValidVideo treats as an invalid video.
     */
    private void initFrameGrabber(String pathName) throws IOException {
        frameGrabber = new VideoThumbGrabber();
        int r = getResources().getDimensionPixelOffset(DimenRes.durec_video_edit_snippet_min_side_max_width);
        frameGrabber.setGrabMaxSmallWidth(r);
        frameGrabber.setDataSource(pathName);
    }

    /**
     * Wires the bar, the caption text field and the CaptionEditor together, and creates the
     * CaptionEditor.
     */
    private void initSnippetBar() {
        snippetBar = findViewById(ViewIds.durec_caption_snippetbar_container);
        snippetPointer = findViewById(ViewIds.durec_caption_snippetbar_pointer);

        snippetPointerLine = findViewById(ViewIds.durec_caption_snippetbar_pointer_line);

        captionEditText = findViewById(ViewIds.durec_caption_editor_add_caption_et);
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                RecorderLog.logInfo(TAG, "text changed:" + s.toString());
                if (skipFirstTextChange) {
                    skipFirstTextChange = false;
                } else {
                    textEdited = true;
                }
                captionEditor.setFocusedText(s.toString());
                snippetBar.setPieceText(selectedCaptionTime, s.toString());
            }
        });
        snippetBar.setMultiTrackMoveListener(new MultiTrackBar.MultiTrackMoveListener() {
            @Override
            public void onPieceSelectionChanged(long vTime, List<Piece> pieces, boolean fromUser) {
                long mappedTime = mapTime(vTime);
                if (fromUser) {
                    isDraggingSnippet = true;
                    startPlayback();
                    seekTo((int) mappedTime);
                    isDraggingSnippet = false;
                }
                snippetTimeText.setText(RangeSeekBarContainer.formatTimestamp(vTime, maxDuration));
                // Reordering waits until isPlaying is set by the first rendered frame.
                if (pieces != null && isPlaying) {
                    List<Long> list = new ArrayList<>();
                    for (Piece piece : pieces) {
                        list.add(piece.getPieceId());
                    }
                    captionEditor.reorderItems(list);
                }
            }
        });

        snippetBar.setDragListener(new MultiTrackBarListeners.PieceDragListener() {
            @Override
            public void onPieceUpdated() {
                snippetTimeText.setText(RangeSeekBarContainer.formatTimestamp(currentPosition, maxDuration));
                LogUtil.reportPieceDragged();
            }

            @Override
            public void onStartPreview(long time) {
                snippetTimeText.setText(RangeSeekBarContainer.formatTimestamp(time, maxDuration));
            }

            @Override
            public void onEndPreview(long time) {
                snippetTimeText.setText(RangeSeekBarContainer.formatTimestamp(time, maxDuration));
            }
        });

        snippetBar.setSelectListener(new MultiTrackBarListeners.PieceSelectListener() {
            @Override
            public void onSelected(Piece piece) {
                if (captionEditor != null) {
                    captionEditor.focusItemById(piece.getPieceId(), true);
                }
            }
        });
        // Reports whether there is room to add a piece at the pointer. The null check is needed
        // because this listener is registered before addButton is looked up below.
        snippetBar.setSpaceCheckListener(new MultiTrackBar.SpaceCheckListener() {
            @Override
            public void onSpaceChanged(boolean hasSpace) {
                if (addButton != null) {
                    setSpaceAvailable(hasSpace);
                }
            }
        });

        snippetTimeText = findViewById(ViewIds.durec_caption_snippetbar_time);
        snippetRightTimeText = findViewById(ViewIds.durec_caption_snippetbar_right_time);

        addButton = findViewById(ViewIds.durec_caption_add);
        addButton.setOnClickListener(this);

        // Deleting a caption from the overlay also removes its piece and fully leaves edit mode:
        // panels are closed and the keyboard is hidden.
        captionEditor = new CaptionEditor(this,
                new CaptionEditor.CaptionListener() {
            @Override
            public void onItemDeleted(long time) {
                snippetBar.removePieceById(time);
                setEditMode(false);
                snippetBar.notifyPiecesChanged(true);
                setToolPanelVisibility(View.VISIBLE);
                hideExtraContainer();
                hideKeyboard();
            }

            @Override
            public void onItemSelected(long time) {
            }
        });
        captionEditor.setModeListener(new CaptionEditor.ModeListener() {
            @Override
            public void onModeChanged(int mode, long id) {
                // Mode 2 means a caption on the preview was tapped for editing.
                if (mode == 2) {
                    editCaption(id);
                }
            }
        });
        // The first colour callback after a reset is the picker's initial value. Later colours are
        // kept as a hex string for the report.
        captionEditor.setPickerListener(new CaptionPickerPanel.PickerListener() {
            @Override
            public void onColorChanged(int colorId) {
                if (skipFirstStyleChange) {
                    skipFirstStyleChange = false;
                } else {
                    fontEffect = ColorUtils.argbToHex(colorId);
                }
            }

            @Override
            public void onFontChanged(TypefaceWrapper typeface) {
                if (typeface != null) {
                    fontName = typeface.name;
                }
            }
        });

        // colorPanel must already have been found by initEditorViews, or the picker would be
        // attached to null.
        captionEditor.attachPicker(colorPanel);
    }

    /**
     * Text made only of whitespace counts as empty, and confirmEdit then deletes the caption
     * instead of keeping it.
     */
    private boolean isCaptionTextEmpty() {
        Editable editable = captionEditText.getText();
        return editable == null || TextUtils.isEmpty(editable.toString().trim());
    }

    private boolean isEditMode() {
        return editMode;
    }

    /**
     * A result of 0 from createPiece means no piece was created, for example when there is no room
     * at the pointer; the duration-limit toast is shown instead of opening the editor.
     */
    private void onAddButtonClick() {
        RecorderLog.logInfo(TAG, "onAddBtnClick:");
        if (isEditMode()) {
            RecorderLog.logInfo(TAG, "your can not add caption on edit mode!!");
            return;
        }
        resetEditFlags();
        startPlayback();
        long time = snippetBar.createPiece();
        if (time == 0) {
            showDurationLimitWarning();
        } else {
            updateTimePickers(time);
            startNewCaption(time);
            showKeyboard();
        }
        LogUtil.reportAddClick();
    }

    /**
     * The returned time becomes the caption id. The snapshot is taken after the empty item is
     * added and focused, so a cancel can delete it.
     */
    private void startNewCaption(long time) {
        isNewCaption = true;
        setEditMode(true);
        setToolPanelVisibility(View.INVISIBLE);
        selectedCaptionTime = time;
        captionEditor.addCaption(selectedCaptionTime, "");
        captionEditor.setDecorEnabled(true);
        captionEditor.focusById(selectedCaptionTime);
        captionEditText.setText("");

        snapshotEditorState();
    }

    /**
     * A new caption is simply deleted. An existing one gets its snapshot text, colour and font
     * back, and its piece label is reset to match.
     */
    private void restoreEditor() {
        if (isNewCaption) {
            captionEditor.deleteItemById(selectedCaptionTime);
        } else {
            captionEditor.setFocusedText(captionText);
            captionEditor.setFocusedColor(captionColor);
            captionEditor.setFocusedTypeface(captionFont);
            captionEditor.focusItemById(selectedCaptionTime, false);
            snippetBar.setPieceText(selectedCaptionTime, captionText);
        }
    }

    /**
     * Ids of 0 or less are treated as missing. The text is read from the focused overlay item, so
     * that item must be the tapped one. resetEditFlags runs before setText so the resulting text
     * callback is the swallowed first one, and the cursor is placed at the end of the text.
     */
    private void editCaption(long time) {
        startPlayback();
        selectedCaptionTime = time;
        if (time > 0) {
            resetEditFlags();
            CharSequence text = captionEditor.getFocusedText();
            captionEditText.setText(text);
            Editable editable = captionEditText.getText();
            if (editable != null) {
                captionEditText.setSelection(editable.length());
            }

            setEditMode(true);
            setToolPanelVisibility(View.INVISIBLE);

            captionEditor.setDecorEnabled(true);
            updateTimePickers(time);

            isNewCaption = false;
            snapshotEditorState();
            showKeyboard();
        } else {
            RecorderLog.logInfo(TAG, "the caption your edit is not exist!!");
        }
    }

    /**
     * Leaves edit mode before restoring, so the page save is enabled again whatever restoreEditor
     * changes.
     */
    private void cancelEdit() {
        setEditMode(false);
        setToolPanelVisibility(View.VISIBLE);
        restoreEditor();
        hideExtraContainer();
        hideKeyboard();
    }

    /**
     * Invalid times leave the editor open with a toast and nothing changed. Otherwise the caption
     * is deleted if its text is empty, or reported if not, and the bar is refreshed and scrolled
     * to the piece. The long-press hint runs 150 ms later and checks its flag again when it runs.
     */
    private void confirmEdit() {
        if (!validateTimes()) {
            return;
        }
        setEditMode(false);
        if (isCaptionTextEmpty()) {
            captionEditor.deleteItemById(selectedCaptionTime);
        } else {
            reportEdit();
        }
        setToolPanelVisibility(View.VISIBLE);
        captionEditor.enterEditMode();
        hideKeyboard();
        hideExtraContainer();
        snippetBar.scrollToPiece(selectedCaptionTime, false);
        snippetBar.notifyPiecesChanged(true);
        if (EditConfig.getInstance(this).isCaptionTimeFirstShown()) {
            AddCaptionActivity activity = AddCaptionActivity.this;
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.showLongPressHint();
                }
            }, 150);
        }
    }

    /**
     * Writes the current pieces into the ProjectHolder info, or sets subtitleInfo to null when
     * there are none, and opens the preview with SubtitleRender added to the render list. Request
     * code 1 is matched in onActivityResult.
     */
    private void openPreview() {
        VideoEditPlayerInfo info = ProjectHolder.get();
        List<VideoEditPlayerInfo.SubtitleItem> pieces = collectPieces();
        if (pieces.size() > 0) {
            if (info.subtitleInfo == null) {
                info.subtitleInfo = new VideoEditPlayerInfo.SubtitleInfo();
            }
            info.subtitleInfo.subtitles = pieces;
        } else {
            info.subtitleInfo = null;
        }
        String[] names = Arrays.copyOf(renderNames, renderNames.length + 1);
        names[renderNames.length] = "SubtitleRender";
        VideoEditPreviewActivity.launchWithConfirm(this, info, names, 1, "addSubtitle", 14);
    }

    /**
     * An empty piece list stores null subtitleInfo rather than an empty list; the info is then
     * saved and the activity closes.
     */
    private void saveAndFinish() {
        List<VideoEditPlayerInfo.SubtitleItem> pieces = collectPieces();
        if (pieces.size() > 0) {
            if (subtitleData.subtitleInfo == null) {
                subtitleData.subtitleInfo = new VideoEditPlayerInfo.SubtitleInfo();
            }
            subtitleData.subtitleInfo.subtitles = pieces;
        } else {
            subtitleData.subtitleInfo = null;
        }
        ProjectHolder.save(subtitleData);
        finish();
    }

    /**
     * Stored times are source times. They are mapped to the timeline without clamping so that
     * fully outside items can be found. For example, with maxDuration 10000, an item from 9500 to
     * 12000 is clamped to 9500..10000; that is 500 ms, under 1000, so it is dropped. Dropped items
     * are also removed from the stored list, which makes shouldConfirmExit compare against what
     * was actually loaded.
     */
    private void loadSubtitles() {
        if (subtitleData.subtitleInfo.subtitles != null) {
            List<VideoEditPlayerInfo.SubtitleItem> outOfBounds = new ArrayList<>();
            for (VideoEditPlayerInfo.SubtitleItem item : subtitleData.subtitleInfo.subtitles) {
                long startTime = toVideoTime(item.startTime, false);
                long endTime = toVideoTime(item.endTime, false);
                if (startTime > maxDuration || endTime <= 0) {
                    outOfBounds.add(item);
                    continue;
                }
                if (startTime < 0) {
                    startTime = 0;
                }
                if (endTime > maxDuration) {
                    endTime = maxDuration;
                }
                if (endTime - startTime < 1000 || endTime - startTime < 1000) {
                    outOfBounds.add(item);
                    continue;
                }
                if (item.text == null) {
                    outOfBounds.add(item);
                } else {
                    captionEditor.addFromData(item.id, item);
                    snippetBar.addPiece(item.trackIndex, item.id, item.text, startTime, endTime);
                }
            }
            subtitleData.subtitleInfo.subtitles.removeAll(outOfBounds);
        }
    }

    /**
     * The picker range is the free span around startTime from findTimeRangeAt. The initial values
     * are the piece's bounds floored to 100 ms, so 12345 becomes 12300. This assumes a piece
     * contains startTime, since the result is used without a null check.
     */
    private void updateTimePickers(long startTime) {
        Pair pair = snippetBar.findTimeRangeAt(startTime);
        Piece piece = snippetBar.findPieceContaining(startTime);
        long startPos = piece.getStartTime() / 100L * 100L;
        long endPos = piece.getEndTime() / 100L * 100L;
        startTimePicker.setTimeRange((Long) pair.first, (Long) pair.second, startPos);
        endTimePicker.setTimeRange((Long) pair.first, (Long) pair.second, endPos);
        updateDurationLabel();
    }

    private void reportEdit() {
        String action = isNewCaption ? "add" : "edit";
        LogUtil.reportCaptionDone(action, textEdited, fontEffect, fontName, timeChanged);
    }

    /**
     * Captures what restoreEditor needs to undo an edit of an existing caption.
     */
    private void snapshotEditorState() {
        captionText = captionEditor.getFocusedText();
        captionColor = captionEditor.getFocusedColor();
        captionFont = captionEditor.getFocusedTypeface();
        startTimePicker.getTime();
        endTimePicker.getTime();
    }

    /**
     * The page save button is disabled while a caption is open, so a half-edited caption cannot be
     * saved.
     */
    private void setEditMode(boolean mode) {
        this.editMode = mode;
        setSaveEnabled(!mode);
    }

    /**
     * Rebuilds the editor container's constraints with the new bottom margin; 0 puts the toolbar
     * back at the bottom.
     */
    private void setToolbarMargin(int bottomMargin) {
        if (toolBar != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(editorContainer);
            // The toolbar is raised by the keyboard height.
            constraintSet.setMargin(toolBar.getId(), ConstraintSet.BOTTOM, bottomMargin);
            constraintSet.applyTo(editorContainer);
            toolBar.requestLayout();
        }
    }

    private void showDurationLimitWarning() {
        ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
    }

    private void initEditorViews() {
        closeIcon = findViewById(ViewIds.durec_caption_editor_tool_bar_close_icon);
        keyboardIcon = findViewById(ViewIds.durec_caption_editor_tool_bar_keyboard_icon);
        colorIcon = findViewById(ViewIds.durec_caption_editor_tool_bar_color_typeface_icon);
        durationIcon = findViewById(ViewIds.durec_caption_editor_tool_bar_color_duration_icon);
        confirmIcon = findViewById(ViewIds.durec_caption_editor_tool_bar_color_confirm_icon);
        colorPanel = findViewById(ViewIds.durec_caption_editor_color_typeface);
        durationPanel = findViewById(ViewIds.durec_caption_editor_duration);
        startTimePicker = findViewById(ViewIds.caption_editor_start_time_picker);
        endTimePicker = findViewById(ViewIds.caption_editor_end_time_picker);
        durationText = findViewById(ViewIds.caption_editor_duration);
        toolBar = findViewById(ViewIds.durec_caption_editor_tool_bar);
        editorContainer = findViewById(ViewIds.durec_caption_editor_container);

        closeIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        colorIcon.setOnClickListener(this);
        durationIcon.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);

        startTimePicker.setOnTimeChangedListener(new TimePickerView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged() {
                updateDurationLabel();
            }
        });
        endTimePicker.setOnTimeChangedListener(new TimePickerView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged() {
                updateDurationLabel();
            }
        });
    }

    /**
     * The picker is refreshed before being shown so it reflects the focused caption. The duration
     * panel is made invisible but keeps its space.
     */
    private void showColorPanel() {
        updateToolbarIcons(false, true, false);
        hideKeyboard();
        captionEditor.refreshPicker();
        colorPanel.setVisibility(View.VISIBLE);
        durationPanel.setVisibility(View.INVISIBLE);
        LogUtil.reportToolSelected("color");
    }

    private void showDurationPanel() {
        updateToolbarIcons(false, false, true);
        hideKeyboard();
        colorPanel.setVisibility(View.INVISIBLE);
        durationPanel.setVisibility(View.VISIBLE);
        LogUtil.reportToolSelected("timeadjust");
    }

    /**
     * Shown at most once, because the EditConfig flag is cleared before the bubble is shown.
     */
    private void showAddHint() {
        if (addButton != null && EditConfig.getInstance(this).isCaptionFirstShown()) {
            EditConfig.getInstance(this).setCaptionFirstShown(false);
            GuideBubbleWindow guideBubbleWindow = new GuideBubbleWindow(this);
            GuideBubbleWindow.GuideItem.GuideItemBuilder builder = new GuideBubbleWindow.GuideItem.GuideItemBuilder();
            builder.text(getString(StringIds.durec_tab_to_add_subtitle));
            builder.gravity(Gravity.TOP);
            builder.anchorView(addButton);
            guideBubbleWindow.addItem(builder.build());
            guideBubbleWindow.show();
        }
    }

    /**
     * Needs the view of the selected piece to anchor the bubble. It also skips a destroyed
     * activity, since it runs from a delayed post.
     */
    private void showLongPressHint() {
        if (snippetBar != null) {
            PieceView pieceView = snippetBar.findPieceViewAt(selectedCaptionTime);
            if (pieceView != null && EditConfig.getInstance(this).isCaptionTimeFirstShown()
                    && !isDestroyed()) {
                EditConfig.getInstance(this).setCaptionTimeFirstShown(false);
                GuideBubbleWindow guideBubbleWindow = new GuideBubbleWindow(this);
                GuideBubbleWindow.GuideItem.GuideItemBuilder builder = new GuideBubbleWindow.GuideItem.GuideItemBuilder();
                builder.text(getString(StringIds.durec_long_press_to_adjust_position));
                builder.gravity(Gravity.TOP);
                builder.anchorView(pieceView);
                guideBubbleWindow.addItem(builder.build());
                guideBubbleWindow.show();
            }
        }
    }

    /**
     * Unlike the colour and duration tools, this hides both panels with GONE, and it also reopens
     * the extra container holding the editor.
     */
    private void showKeyboard() {
        updateToolbarIcons(true, false, false);
        captionEditText.requestFocus();
        colorPanel.setVisibility(View.GONE);
        durationPanel.setVisibility(View.GONE);
        showExtraContainer();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && captionEditText != null) {
            imm.showSoftInput(captionEditText, 0);
        }
        LogUtil.reportToolSelected("keyboard");
    }

    /**
     * Safe to call more than once, because the helper is created only once. On the two Asus models
     * listed, the reported height is not used; after 50 ms the input method height is read from
     * DeviceUtils instead. The toolbar moves only in edit mode.
     */
    private void initKeyboardWatcher() {
        if (keyboardWatcher == null) {
            keyboardWatcher = new KeyboardVisibilityHelper(getWindow().getDecorView());
            keyboardWatcher.setListener(new KeyboardVisibilityHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(final int imeHeight) {
                    if (getRootView() == null) {
                        return;
                    }
                    if (DeviceUtils.isAsusX00PD() || DeviceUtils.isAsusX018D()) {
                        getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int newHeight = DeviceUtils.getInputMethodHeight(getRootView().getContext());
                                if (isEditMode()) {
                                    setToolbarMargin(newHeight);
                                }
                            }
                        }, 50);
                    } else if (isEditMode()) {
                        setToolbarMargin(imeHeight);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    RecorderLog.logInfo(TAG, "keyboardHide....");
                    if (isEditMode()) {
                        setToolbarMargin(0);
                    }
                }
            });
        }
        keyboardWatcher.startListening();
    }

    private void releaseKeyboardWatcher() {
        if (keyboardWatcher != null) {
            keyboardWatcher.stopListening();
        }
    }

    /**
     * In edit mode, back cancels the open caption instead of leaving the page.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode()) {
            cancelEdit();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The duration is truncated to tenths of a second: 2567 ms gives 2567 / 100 = 25, then 25 / 10
     * = 2.5 shown as "2.5s". A zero or negative duration is shown in red.
     */
    private void updateDurationLabel() {
        if (skipFirstDurationChange) {
            skipFirstDurationChange = false;
        } else {
            timeChanged = true;
        }
        long duration = getCaptionDuration();
        float durationSec = duration / 100 * 1.0F / 10;
        durationText.setText(durationSec + "s");
        if (duration <= 0) {
            durationText.setTextColor(Color.RED);
        } else {
            durationText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            onAddButtonClick();
        } else if (v == closeIcon) {
            cancelEdit();
        } else if (v == confirmIcon) {
            confirmEdit();
        } else if (v == keyboardIcon) {
            showKeyboard();
        } else if (v == colorIcon) {
            showColorPanel();
        } else if (v == durationIcon) {
            showDurationPanel();
        }
    }

    /**
     * Exactly one of the three tool icons is expected to be shown as selected at a time.
     */
    private void updateToolbarIcons(boolean showKeyboard, boolean showColor, boolean showDuration) {
        keyboardIcon.setImageResource(showKeyboard ? DrawableIds.durec_caption_editor_key_board_selected
                : DrawableIds.durec_caption_editor_key_board_unselected);
        colorIcon.setImageResource(showColor ? DrawableIds.durec_caption_editor_color_tab_selected
                : DrawableIds.durec_caption_editor_color_tab_unselected);
        durationIcon.setImageResource(showDuration ? DrawableIds.durec_caption_editor_duration_selected
                : DrawableIds.durec_caption_editor_duration_unselected);
    }

    /**
     * Without room at the pointer, the pointer line and time text switch to the no-space colours,
     * and both the pointer and the add button are disabled.
     */
    private void setSpaceAvailable(boolean hasSpace) {
        snippetPointerLine.setBackgroundColor(hasSpace ? getResources().getColor(ColorRes.durec_colorPrimary)
                : getResources().getColor(ColorRes.durec_caption_no_space_to_add_anchor_line_color));
        snippetTimeText.setTextColor(hasSpace ? getResources().getColor(ColorRes.durec_colorPrimary)
                : getResources().getColor(ColorRes.durec_caption_no_space_to_add_center_time_color));
        snippetPointer.setEnabled(hasSpace);
        addButton.setEnabled(hasSpace);
    }

    /**
     * An end at or before the start gives the time warning, and a span under 1000 ms gives the
     * duration prompt; for example 2000..2800 fails. On success the end is aligned through
     * alignToHundred within maxDuration and the selected piece's range is rewritten, so this check
     * also changes the bar.
     */
    private boolean validateTimes() {
        long start = startTimePicker.getTime();
        long end = endTimePicker.getTime();
        if (start >= end) {
            ToastUtils.show(StringIds.durec_subtitles_time_warn);
            return false;
        } else if (start + 1000 > end) {
            ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
            return false;
        }
        long alignedEnd = TimelineMapper.alignToHundred(end, maxDuration);
        snippetBar.refreshPiecesInRange(selectedCaptionTime, start, alignedEnd);
        return true;
    }

    /**
     * Can be zero or negative while the pickers are being adjusted; updateDurationLabel shows that
     * in red.
     */
    private long getCaptionDuration() {
        return endTimePicker.getTime() - startTimePicker.getTime();
    }

    /**
     * Projects a player or source time onto the edited timeline. With clamp set, the result is
     * held to 0..maxDuration, so 10400 with maxDuration 10000 gives 10000.
     */
    private long toVideoTime(long timeMs, boolean clamp) {
        if (subtitleData == null) {
            return timeMs;
        }
        long projected = TimelineMapper.toTimelineTime(subtitleData, timeMs);
        if (clamp) {
            if (projected < 0) {
                projected = 0;
            }
            if (projected > maxDuration) {
                projected = maxDuration;
            }
        }
        return projected;
    }

    /**
     * Builds one SubtitleItem per piece. Text and style come from the caption editor under the
     * same id, times are mapped back to source time, and the bar row becomes trackIndex. The
     * comparator limits the long difference to -1..1 before the int cast, so a difference of
     * 5000000000 still compares as 1 instead of overflowing.
     */
    private List<VideoEditPlayerInfo.SubtitleItem> collectPieces() {
        List<VideoEditPlayerInfo.SubtitleItem> result = new ArrayList<>();
        List<Piece> pieces = snippetBar.getAllPieces();
        for (Piece t : pieces) {
            VideoEditPlayerInfo.SubtitleItem item = new VideoEditPlayerInfo.SubtitleItem();
            captionEditor.readItemInto(t.getPieceId(), item);
            item.startTime = mapTime(t.getStartTime());
            item.endTime = mapTime(t.getEndTime());
            item.trackIndex = t.getRow();
            result.add(item);
        }
        Collections.sort(result, new Comparator<VideoEditPlayerInfo.SubtitleItem>() {
            @Override
            public int compare(VideoEditPlayerInfo.SubtitleItem o1, VideoEditPlayerInfo.SubtitleItem o2) {
                return (int) Math.max(Math.min(o1.startTime - o2.startTime, 1), -1);
            }
        });
        return result;
    }

    /**
     * The reverse of toVideoTime: turns timeline time back into source time, with no clamping.
     */
    private long mapTime(long timeMs) {
        if (subtitleData == null) {
            return timeMs;
        }
        return TimelineMapper.toSourceTimeOf(subtitleData, timeMs);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && captionEditText != null) {
            imm.hideSoftInputFromWindow(captionEditText.getWindowToken(), 0);
        }
    }

    @Override
    public String getPageName() {
        return "添加字幕页面";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_add_subtitle;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected void saveVideo() {
        saveAndFinish();
    }

    /**
     * Opening the video in the grabber is the validity test. On success the decoder is released
     * but the grabber is kept for thumbnails, and onPlayerPrepared sets the decoder up again.
     */
    @Override
    protected boolean isValidVideo(String videoPath) {
        try {
            initFrameGrabber(videoPath);
            if (frameGrabber != null) {
                frameGrabber.releaseDecoder();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decorations come back after a seek ends, matching the paused state.
     */
    @Override
    protected void onPlayerSeekComplete(VideoEditPlayer player) {
        captionEditor.setDecorEnabled(true);
    }

    /**
     * Result code OK with request 1 comes from the preview's confirm. An open caption is confirmed
     * first; saveAndFinish runs even if confirmEdit rejects the times.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (isEditMode()) {
                confirmEdit();
            }
            saveAndFinish();
        }
    }

    /**
     * The subtitle render is not in this list; captions here are shown by the editor overlay
     * instead.
     */
    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderNames);
    }

    /**
     * thumbnailCount is maxDuration / 2000 rounded, so 9000 ms gives 5. The ratio is pixels per
     * ms: a 100 px slot covering 9000 / 5 = 1800 ms gives about 0.056. On the first call the
     * thumbnail thread does not exist yet, so decoder setup runs directly on this thread.
     */
    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        videoDuration = player.getDuration();
        updateMaxDuration();

        int barWidth = getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_frame_width);
        thumbnailCount = (int) (maxDuration * 1.0F / 2000.0F + 0.5F);
        double ratio = barWidth / (maxDuration * 1.0F / thumbnailCount);
        snippetBar.setRatio(ratio);
        snippetBar.setMaxDuration(maxDuration);
        snippetRightTimeText.setText(RangeSeekBarContainer.formatTimestamp(maxDuration, maxDuration));
        RecorderLog.logInfo(TAG, "setMaxDuration:" + maxDuration);
        VideoThumbGrabber grabber = frameGrabber;
        if (grabber != null) {
            onThumbnailThread(grabber::setupDecoder);
        }
        if (needsThumbnailInit) {
            initThumbnails();
            loadSubtitles();
            needsThumbnailInit = false;
        }
        snippetBar.notifyPiecesChanged(true);
    }

    /**
     * Runs on the thumbnail thread. msg.what is the strip position and msg.obj is the holder that
     * asked for it.
     */
    private class ThumbnailHandler extends Handler {
        ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int position = msg.what;
            final MultiTrackBar.ImageViewHolder holder = (MultiTrackBar.ImageViewHolder) msg.obj;
            final VideoThumbGrabber grabber = frameGrabber;
            if (grabber == null) {
                return;
            }
            // Times are taken at the middle of each slot: position 1 of 5 with maxDuration 10000
            // gives 0.5 * 10000 / 5 = 1000 ms. A time at or past the end is pulled back by 500 ms.
            long timeMs = (int) (maxDuration * (position - 0.5F) / Math.max(thumbnailCount, 1));
            if (timeMs >= maxDuration) {
                timeMs = maxDuration - 500;
            }
            timeMs = mapTime(timeMs);
            // The grabber takes microseconds, so the source time in ms is multiplied by 1000.
            long fetchTime = timeMs * 1000L;
            RecorderLog.logInfo(TAG, "grabber obtain bitmap time:" + fetchTime);
            final Bitmap bitmap = grabber.getThumbnailAt(fetchTime, false);
            if (bitmap == null) {
                return;
            }
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Holders are recycled, so the bitmap is dropped if the holder has since been
                    // bound to another position.
                    if (holder.getAdapterPosition() == position) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Creates the thumbnail thread and its handler once. Each bind cancels queued requests for the
     * holder's old position and for the new one, then queues one request, so fast scrolling does
     * not pile up stale fetches.
     */
    public void initThumbnails() {
        if (thumbnailHandler == null) {
            HandlerThread thread = new HandlerThread("CaptionImageGetHandler");
            thread.start();
            thumbnailHandler = new ThumbnailHandler(thread.getLooper());
            snippetBar.setDecoration(new MultiTrackBar.PictureProvider() {
                @Override
                public void bindPicture(MultiTrackBar.ImageViewHolder holder, int position) {
                    thumbnailHandler.removeMessages(holder.position);
                    holder.position = position;
                    thumbnailHandler.removeMessages(position);
                    Message message = thumbnailHandler.obtainMessage(position, holder);
                    message.sendToTarget();
                }

                @Override
                public int getCount() {
                    return thumbnailCount;
                }
            });
        }
    }

    /**
     * quitSafely still runs messages already due on the thumbnail thread, including the queued
     * grabber release, before the looper stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseKeyboardWatcher();
        VideoThumbGrabber grabber = frameGrabber;
        if (grabber != null) {
            // Released on the thumbnail thread, after the fetches already queued there.
            onThumbnailThread(grabber::releaseThumbGrabber);
        }
        Handler handler = thumbnailHandler;
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
        FontFileManager.getInstance().clear();
    }

    /**
     * The decoder is released on the thumbnail thread after queued fetches finish. isPlaying is
     * cleared so the next first frame reorders captions again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VideoThumbGrabber grabber = frameGrabber;
        if (grabber != null) {
            onThumbnailThread(grabber::releaseDecoder);
        }
        isPlaying = false;
    }

    /** Runs the grabber call on the thumbnail thread, so it never overlaps a fetch there. */
    private void onThumbnailThread(Runnable call) {
        Handler handler = thumbnailHandler;
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }

    /**
     * Returns true when the pieces differ from the stored subtitles, first by count and then item
     * by item with equals on the sorted collected list. If nothing is stored, any piece counts as
     * a change.
     */
    @Override
    protected boolean shouldConfirmExit() {
        if (subtitleData != null && snippetBar != null) {
            List<Piece> pieces = snippetBar.getAllPieces();
            VideoEditPlayerInfo.SubtitleInfo subtitleInfo = subtitleData.subtitleInfo;
            if (subtitleInfo != null && subtitleInfo.subtitles != null) {
                int oriSize = subtitleInfo.subtitles.size();
                int newSize = pieces.size();
                if (oriSize != newSize) {
                    if (DebugFlags.debugEnabled) {
                        RecorderLog.logInfo(TAG, "subtitle size different\n");
                        RecorderLog.logInfo(TAG, "ori:" + subtitleInfo.subtitles.size() + "\n");
                        RecorderLog.logInfo(TAG, "new:" + pieces.size() + "\n");
                    }
                    return true;
                }
                List<VideoEditPlayerInfo.SubtitleItem> oriSubtitle = subtitleInfo.subtitles;
                List<VideoEditPlayerInfo.SubtitleItem> newSubtitle = collectPieces();
                for (int i = 0; i < newSubtitle.size(); i++) {
                    VideoEditPlayerInfo.SubtitleItem oriItem = oriSubtitle.get(i);
                    VideoEditPlayerInfo.SubtitleItem newItem = newSubtitle.get(i);
                    if (!oriItem.equals(newItem)) {
                        if (DebugFlags.debugEnabled) {
                            RecorderLog.logInfo(TAG, "subtitle content different\n");
                            RecorderLog.logInfo(TAG, "ori:" + oriSubtitle.get(i).toString() + "\n");
                            RecorderLog.logInfo(TAG, "new:" + newSubtitle.get(i).toString() + "\n");
                        }
                        return true;
                    }
                }
                return false;
            } else if (pieces.size() > 0) {
                RecorderLog.logInfo(TAG, "add subtitle different\n");
                return true;
            }
        }
        return false;
    }
}
