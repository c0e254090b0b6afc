/*
 * Shows caption pieces on three stacked time tracks above a strip of video frames, all inside a
 * ScrollView that moves the stack vertically. The tracks and the frames sit in two horizontal
 * RecyclerViews that scroll together. Horizontal scroll is kept in pixels in scrollX and turned
 * into a time through timeRatio, with half-width placeholders at both ends so that time 0 can sit
 * at the centre. After each horizontal scroll, notifyPiecesChanged reports the pieces under the
 * centre and whether any track has room there. Pieces are added, relabelled and removed through
 * the Track models, and then the matching TrackBarView is laid out again or the track adapter is
 * rebound. setRatio should come before setMaxDuration, because the track width is computed from
 * the current ratio.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DimenRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiTrackBar extends ScrollView {
    /**
     * Shared by every instance and pre-incremented in createPiece, so the first id it hands out is
     * 2. Zero is left as the failure value returned by addPiece and createPiece.
     */
    private static long nextId = 1;
    /**
     * Vertical stack of TrackBarViews, built when the track adapter creates its track item. It is
     * null until then, so track views can only be looked up after that item exists.
     */
    private LinearLayout pieceContainer;

    private RecyclerView pictureWall;
    private RecyclerView trackList;

	/**
	 * Holder for one frame of the picture wall. The wrapped view must be an ImageView because the
	 * constructor casts it, and the image is cropped to fill the frame.
	 */
	public static class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public int position = -1;

		public ImageViewHolder(@NonNull View view){
			super(view);
			imageView = (ImageView) view;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	public interface MultiTrackMoveListener {
		/**
		 * Gets the centre time and the pieces found there, at most one per track. The list is
		 * reused and refilled on the next notification, so a listener that keeps it must copy it.
		 */
		void onPieceSelectionChanged(long currentTime, List<Piece> selectedPieces, boolean userTrigger);
	}
	
	/**
	 * Supplies the picture wall's frames. The position given to bindPicture is the adapter
	 * position, which counts the leading placeholder, so the first picture arrives as 1.
	 */
	public interface PictureProvider {
		int getCount();
		void bindPicture(ImageViewHolder holder, int position);
	}

	private int barHeight;
	private MultiTrackBarListeners.PieceDragListener dragListener;
    /**
     * Pixels per time unit: time * timeRatio gives pixels, and scrollX / timeRatio gives a time.
     * It stays 0 until setRatio is called.
     */
    private double timeRatio;
	private PictureProvider decoration;
	private int itemMarginBottom;
	private int itemPadding;
	private MultiTrackMoveListener moveListener;

	private int pictureHeight;
	private MultiTrackBarListeners.PieceSelectListener selectListener;
	private int trackAreaHeight;
	private TrackAdapter trackAdapter;
	private List<Track> tracks = new ArrayList<>();
    /**
     * Pixel width given to the track item when it is bound; setMaxDuration sets it from the
     * duration.
     */
    private int trackWidth;

	private SpaceCheckListener spaceCheckListener;
	
	/**
	 * Set while the bar scrolls the track list for its own purposes, so the listeners report
	 * userTrigger as false. It is cleared as soon as the scroll call returns.
	 */
	private boolean programmaticScroll = false;

    /**
     * Pieces under the centre from the last notifyPiecesChanged. The select callback also reads it
     * to decide whether a tapped piece needs scrolling to.
     */
    private List<Piece> visiblePieces = new ArrayList<>();
	/**
	 * Horizontal scroll in pixels, summed from onScrolled deltas and counted once per scroll
	 * whichever list moved. Because of the half-width placeholders, 0 puts time 0 at the centre.
	 */
	private int scrollX;
	
	// The track list and the picture wall mirror each other's scroll; the flags keep the mirrored scroll from echoing back.
	RecyclerView.OnScrollListener trackListScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (!trackListScrolling & !pictureWallScrolling) {
				scrollX += dx;
			}
			trackListScrolling = true;
			if (!pictureWallScrolling) {
				pictureWall.scrollBy(dx, dy);
				notifyPiecesChanged(!programmaticScroll);
			}
			trackListScrolling = false;
		}
	};
	private boolean pictureWallScrolling = false;
	private boolean trackListScrolling = false;
	
	/**
	 * Same scheme as the track list listener with the roles swapped, so dragging the frames moves
	 * the tracks by the same dx and notifies once.
	 */
	private RecyclerView.OnScrollListener pictureWallScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (!trackListScrolling & !pictureWallScrolling) {
				scrollX += dx;
			}
			pictureWallScrolling = true;
			if (!trackListScrolling) {
				trackList.scrollBy(dx, dy);
				notifyPiecesChanged(!programmaticScroll);
			}
			pictureWallScrolling = false;
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	};
	/**
	 * Reused result list of findPiecesAtTime.
	 */
	private List<Piece> tempPieces = new ArrayList<>();

	/**
	 * Compares by identity against the TrackBarViews in pieceContainer and returns null when no
	 * view shows this track.
	 */
	private TrackBarView findTrackView(Track track) {
        int childCount = pieceContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = pieceContainer.getChildAt(i);
            if (child instanceof TrackBarView) {
                TrackBarView trackBarView = (TrackBarView) child;
                if (trackBarView.getTrack() == track) {
                    return trackBarView;
                }
            }
        }
        return null;
    }

    private void initViews(Context context) {
        itemMarginBottom = context.getResources().getDimensionPixelOffset(DimenRes.durec_caption_multi_track_item_margin_bottom);
		itemPadding = context.getResources().getDimensionPixelOffset(DimenRes.durec_caption_multi_track_item_padding);
		pictureHeight = getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_height);

		barHeight = getResources().getDimensionPixelSize(DimenRes.durec_caption_multi_track_bar_height);
		// Three bars plus the margins set when the track views are created. The bottom track has
		// an item margin above and padding below, the middle one an item margin above, and the top
		// one padding above, which makes two paddings and two item margins in total.
		trackAreaHeight = itemPadding * 2 + itemMarginBottom * 2 + barHeight * 3;

		// Three tracks are created here and the list is not changed afterwards. The track
		// adapter's item count is this same size.
		for (int i = 0; i < 3; i++) {
            Track track = new Track();
            tracks.add(track);
        }

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.BOTTOM);

        // With three tracks the list has three items: half-width placeholders at positions 0 and 2
        // and the whole track stack at position 1, so all tracks scroll horizontally as one wide
        // item.
        trackList = new RecyclerView(context);
        trackList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        trackAdapter = new TrackAdapter();
        trackList.setAdapter(trackAdapter);
		trackList.addOnScrollListener(trackListScrollListener);

		container.addView(trackList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, trackAreaHeight));
		pictureWall = new RecyclerView(context);
		pictureWall.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// pictureAdapter is declared further down, but as a field initializer it is already
		// assigned when the constructor calls initViews.
		pictureWall.setAdapter(pictureAdapter);
		pictureWall.addOnScrollListener(pictureWallScrollListener);
		container.addView(pictureWall, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pictureHeight));
		
		addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Fill-viewport stretches the container to the ScrollView's height, and its bottom gravity
		// keeps the frames at the bottom when the content is shorter.
		setFillViewport(true);
    }

	/**
	 * The view of the piece with this id (the activity passes the selected caption's id). Returns
	 * null when no track holds it or its view is not attached.
	 */
	public PieceView findPieceViewAt(long time) {
		// Takes the first track holding the id, then asks that track's attached view for the piece
		// view.
		Track found = null;
		for (Track track : tracks) {
			if (track.getPieceById(time) != null) {
				found = track;
				break;
			}
		}
		if (found != null) {
			TrackBarView trackView = findTrackView(found);
			if (trackView != null) {
				return trackView.findPieceView(time);
			}
		}
		return null;
	}

	/**
	 * Returns the piece at this time from the first track, in list order, that has one.
	 */
	public Piece findPieceAtTime(long time) {
        for (Track track : tracks) {
            Piece piece = track.getPieceAt(time);
            if (piece != null) {
                return piece;
            }
        }
        return null;
    }

	public List<Piece> findPiecesAtTime(long time) {
		// The returned list is tempPieces, which is cleared and refilled on every call, so callers
		// must copy it before calling again.
		tempPieces.clear();
    	for (Track track : tracks) {
            Piece piece = track.getPieceAt(time);
            if (piece != null) {
                tempPieces.add(piece);
            }
        }
		return tempPieces;
	}

	public void scrollToTime(long time, boolean user) {
		scrollToTimeInternal(time, user, false);
	}
	
	public void scrollToTimeInternal(long time, boolean user, boolean smooth) {
		programmaticScroll = !user;
        // The time becomes a pixel offset, and the track list scrolls by its difference from
        // scrollX; the picture wall follows through the mirroring listener. Example: ratio 0.1 and
        // time 3000 give 300 px, and with scrollX at 120 the list scrolls by 180.
        int targetScrollX = (int) (time * timeRatio);
        int dx = targetScrollX - scrollX;
        if (smooth) {
            trackList.smoothScrollBy(dx, 0);
        } else {
            trackList.scrollBy(dx, 0);
        }
        // A plain scrollBy delivers its callbacks during the call, while the flag is still set. A
        // smooth scroll runs on later frames, after the flag is cleared, so those callbacks report
        // the scroll as user-triggered.
        programmaticScroll = false;
    }

	public void scrollToPiece(long pieceId, boolean smooth) {
        Piece piece = findPieceContaining(pieceId);
        if (piece != null) {
            // Aims 50 time units past the start so the centre lands just after the piece's left
            // edge.
            long time = piece.getStartTime() + 50;
			scrollToTimeInternal(time, true, smooth);
		}
    }

	@Nullable
    public Piece findPieceContaining(long id) {
        // Ids of 0 or below mean no piece, matching the 0 that addPiece and createPiece return on
        // failure.
        if (id <= 0) {
            return null;
        }
        for (Track track : tracks) {
            Piece piece = track.getPieceById(id);
            if (piece != null) {
                return piece;
            }
        }
        return null;
    }

	public void scrollTrackListBy(int offset, boolean user) {
		scrollTrackListInternal(offset, user, false);
	}

	public void scrollTrackListInternal(int offset, boolean user, boolean smooth) {
		// Same flag handling as scrollToTimeInternal, but with a pixel offset instead of a time.
		programmaticScroll = !user;
		if (smooth) {
			trackList.smoothScrollBy(offset, 0);
		} else {
			trackList.scrollBy(offset, 0);
		}
		programmaticScroll = false;
	}

	public void scrollByPixelsVertical(int dy) {
		// Scrolls the outer ScrollView, which changes which tracks are in view.
		scrollBy(0, dy);
	}

	public void removePieceById(long pieceId) {
		for (Track track : tracks) {
			// Removes the first piece with this id through the iterator of the list returned by
			// getPieces, rebinds the track adapter and stops. Nothing happens if no track holds
			// the id.
			Iterator<CaptionPiece> iterator = track.getPieces().iterator();
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}
				if (iterator.next().getPieceId() == pieceId) {
					iterator.remove();
					trackAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

    public void setPieceText(long pieceId, String text) {
        // Empty text and ids of 0 or below are ignored. The label is set on the model first, then
        // on the track's attached view if there is one.
        if (TextUtils.isEmpty(text) || pieceId <= 0) {
            return;
        }
        Track found = null;
		for (Track track : tracks) {
			Piece piece = track.findPieceById(pieceId);
			if (piece != null) {
				piece.setLabel(text);
				found = track;
				break;
			}
		}
		if (found != null) {
			TrackBarView trackView = findTrackView(found);
            if (trackView != null) {
                trackView.setPieceText(pieceId, text);
            }
        }
    }

	public void notifyPiecesChanged(boolean userTrigger) {
		// The centre time is scrollX / timeRatio, truncated; for example, ratio 0.1 and scrollX
		// 250 give 2500.
		long time = (long) (scrollX / timeRatio);
		visiblePieces.clear();
		for (Track track : tracks) {
			Piece piece = track.getPieceAt(time);
			if (piece != null) {
				visiblePieces.add(piece);
			}
		}
		if (moveListener != null) {
			// The listener receives visiblePieces itself, which the next call clears.
			moveListener.onPieceSelectionChanged(time, visiblePieces, userTrigger);
		}
		// hasSpace is true when at least one track has room at the centre time, the same check
		// createPiece uses to choose a track.
		if (spaceCheckListener != null) {
			int spaceCnt = 0;
			for (Track track : tracks) {
				if (track.hasRoomAt(time)) {
					spaceCnt++;
				}
			}
			spaceCheckListener.onSpaceChanged(spaceCnt > 0);
		}
	}

	public void refreshPiecesInRange(long left, long right, long step) {
		for (Track track : tracks) {
			// Only tracks whose updatePieceBounds reports a change are laid out again.
			if (track.updatePieceBounds(left, right, step)) {
				TrackBarView trackView = findTrackView(track);
				if (trackView != null) {
					trackView.layoutPieces();
				}
			}
		}
	}

	public List<Piece> getAllPieces() {
    	// A new list on each call, with pieces in track order.
    	List<Piece> result = new ArrayList<>();
    	for (Track track : tracks) {
    		result.addAll(track.getPieces());
		}
    	return result;
	}

	public int getCenterX() {
        // The horizontal scroll in pixels, which the placeholders make equal to the track position
        // under the centre.
        return scrollX;
    }

	public void setDecoration(PictureProvider provider) {
		decoration = provider;
		// Rebinding resizes the wall to the provider's count plus the two placeholders.
		pictureAdapter.notifyDataSetChanged();
	}

	public void setDragListener(MultiTrackBarListeners.PieceDragListener listener) {
        dragListener = listener;
    }

	public void setMaxDuration(long maxDuration) {
		for (Track track : tracks) {
			track.setDuration(maxDuration);
		}
		// Uses the current ratio, truncated to int, so setRatio must come first; for example,
		// ratio 0.1 and duration 60000 give 6000 px.
		double maxTrackWidth = timeRatio * maxDuration;
		setTrackWidth((int) maxTrackWidth);
	}

	public void setMultiTrackMoveListener(MultiTrackMoveListener listener) {
        moveListener = listener;
    }

    public void setRatio(double ratio) {
        // Only existing track views get the new ratio, and trackWidth is left unchanged;
        // setMaxDuration has to run again to resize the track.
        timeRatio = ratio;
        if (pieceContainer != null) {
            int childCount = pieceContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = pieceContainer.getChildAt(i);
                if (child instanceof TrackBarView) {
                    TrackBarView trackBarView = (TrackBarView) child;
                    trackBarView.setTimeRatio(ratio);
                }
            }
        }
    }

    public void setSelectListener(MultiTrackBarListeners.PieceSelectListener listener) {
        selectListener = listener;
    }

	public void setSpaceCheckListener(SpaceCheckListener listener) {
		spaceCheckListener = listener;
	}

	public void setTrackWidth(int width) {
        trackWidth = width;
        // The width takes effect when the adapter rebinds the track item at position 1.
        trackAdapter.notifyDataSetChanged();
    }

	public long addPiece(int track, long left, String text, long maxDuration, long sourceId) {
		// A track index at or past the track count returns 0. Otherwise the id comes from
		// CaptionPiece, and the full rebind lays out every track view again.
		if (track >= tracks.size()) {
            return 0;
        }
        CaptionPiece piece = new CaptionPiece(left, maxDuration, sourceId);
		piece.setLabel(text);
		tracks.get(track).addPiece(piece);
		piece.setRow(track);
		trackAdapter.notifyDataSetChanged();
		return piece.getPieceId();
    }

	public long createPiece() {
		// Places a new piece at the centre time on the first track, bottom first, that has room
		// and accepts it. A track whose addPieceAt returns null is skipped, and 0 is returned when
		// no track takes the piece.
		long touchTime = (long) (scrollX / timeRatio);
		RecorderLog.logInfo("MultiTrackBar", "startTime:" + touchTime);

		for (int i = 0; i < tracks.size(); i++) {
			Track track = tracks.get(i);
			if (track.hasRoomAt(touchTime)) {
				Piece piece = track.addPieceAt(touchTime, ++nextId);
				if (piece != null) {
					RecorderLog.logInfo("MultiTrackBar", "track " + i + " has" + track.getPieces().size() + " piece");
					piece.setRow(i);
					TrackBarView trackView = findTrackView(track);
					RecorderLog.logInfo("MultiTrackBar", "success find trackbar:" + trackView);
					if (trackView != null) {
						trackView.layoutPieces();
					}
					// Track views are inserted at index 0, so track 0 is at the bottom and the
					// last track at the top. Scrolling down for the bottom track and up for the
					// top one moves toward the new piece.
					if (i == 0) {
						scrollBy(0, getResources().getDimensionPixelSize(DimenRes.durec_caption_multi_track_bar_scroll_y));
					} else if (i == tracks.size() - 1) {
						scrollBy(0, -getResources().getDimensionPixelSize(DimenRes.durec_caption_multi_track_bar_scroll_y));
					}
					return piece.getPieceId();
				}
			}
		}
		RecorderLog.logInfo("MultiTrackBar", "create Piece failure");
		return 0;
	}

	public Pair<Long, Long> findTimeRangeAt(long time) {
		for (Track track : tracks) {
			// Returns the gap bounds from the first track, in list order, that reports one, or
			// null if none does.
			Pair<Long, Long> result = track.getGapBounds(time);
			if (result != null) return result;
		}
		return null;
	}
	
	/**
	 * Items are a placeholder, the provider's pictures, then another placeholder; with no provider
	 * the wall is empty.
	 */
	private RecyclerView.Adapter pictureAdapter = new RecyclerView.Adapter() {
		@Override
		public int getItemCount() {
			if (decoration == null) return 0;
			return decoration.getCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (decoration == null) {
				return VP_PLACEHOLDER;
			} else if (position == 0 || position == getItemCount() - 1) {
				return VP_PLACEHOLDER;
			} else {
				return VP_IMAGE;
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (getItemViewType(position) == VP_IMAGE) {
				if (holder instanceof ImageViewHolder && decoration != null) {
					decoration.bindPicture((ImageViewHolder) holder, position);
				}
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The width is read when the holder is created, so a placeholder keeps half of the
            // bar's width at that moment. This half width lets the first and last frames reach the
            // centre.
            int width = MultiTrackBar.this.getWidth();
            RecorderLog.logInfo("MultiTrackBar", "picture wall, parent width = " + width);
            switch (viewType) {
                case VP_PLACEHOLDER:
                    View placeholder = new View(parent.getContext());
                    placeholder.setLayoutParams(new RecyclerView.LayoutParams(width / 2, pictureHeight));
                    return new PlaceholderHolder(placeholder);
                default:
                    ImageView view = new ImageView(getContext());
                    int frameWidth = getContext().getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_frame_width);
					int frameHeight = getContext().getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_height);
                    view.setLayoutParams(new RecyclerView.LayoutParams(frameWidth, frameHeight));
                    return new ImageViewHolder(view);
            }
		}
	};
	
	private class TrackAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                return VP_PLACEHOLDER;
            } else {
                return VP_TRACK;
            }
        }
		
		private void refreshTrackViews() {
			for (Track track : tracks) {
				TrackBarView trackView = findTrackView(track);
				if (trackView != null) {
					trackView.layoutPieces();
				}
			}
		}

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            // Only the track stack needs binding: it takes trackWidth, scrolls the outer
            // ScrollView down by the dimension and lays out every track view again. Each rebind
            // caused by addPiece, removePieceById or setTrackWidth repeats this vertical scroll.
            if (position == 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.width = trackWidth;
                view.setLayoutParams(layoutParams);
                int bottomPadding = getResources().getDimensionPixelSize(DimenRes.durec_caption_multi_track_bar_scroll_y);
                MultiTrackBar.this.scrollBy(0, bottomPadding);
				refreshTrackViews();
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			int height = MultiTrackBar.this.getHeight();
			int width = MultiTrackBar.this.getWidth();
			RecorderLog.logInfo("MultiTrackBar", "width = " + width + ", height = " + height);

			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case VP_PLACEHOLDER:
				View view = new View(parent.getContext());
				RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width / 2, trackAreaHeight);
				view.setLayoutParams(layoutParams);
				holder = new PlaceholderHolder(view);
				break;
			case VP_TRACK:
				// Stored in the field so that findTrackView and setRatio can reach the track
				// views.
				pieceContainer = new LinearLayout(getContext());
				pieceContainer.setVerticalGravity(Gravity.BOTTOM);
				pieceContainer.setOrientation(LinearLayout.VERTICAL);
				pieceContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				for (int i = 0; i < tracks.size(); i++) {
					Track track = tracks.get(i);
					TrackBarView trackView = TrackBarView.create(MultiTrackBar.this.getContext(),
							track, timeRatio, barHeight);

					// Each track gets its own helper. Drag updates refresh the centre pieces
					// before being passed to dragListener, and preview times are passed on as they
					// are.
					MultiTrackBarListeners bindView = new MultiTrackBarListeners();
					bindView.setDragCallback(new MultiTrackBarListeners.PieceDragListener() {
						@Override
						public void onPieceUpdated() {
							notifyPiecesChanged(true);
							if (dragListener != null) {
								dragListener.onPieceUpdated();
							}
						}

						@Override
						public void onStartPreview(long startTimeMs) {
							if (dragListener != null) {
								dragListener.onStartPreview(startTimeMs);
							}
						}

						@Override
						public void onEndPreview(long endTimeMs) {
							if (dragListener != null) {
								dragListener.onEndPreview(endTimeMs);
							}
						}
					});
					bindView.setSelectListener(piece -> {
                        if (selectListener != null) {
                            selectListener.onSelected(piece);
                        }
                        // A tapped piece that is not under the centre is smooth-scrolled to, 50
                        // units past its start.
                        if (!visiblePieces.contains(piece)) {
                            scrollToTimeInternal(piece.getStartTime() + 50, true, true);
                        }
                    });
					// The slide width is the bar's width at the time the holder was created.
					bindView.setSlideWidth(width);
					bindView.setChangeListener(new MultiTrackBarListeners.PieceDragEndListener() {
						@Override
						public void onCommit() {
							notifyPiecesChanged(true);
						}

						@Override
						public void onPreview() {

						}
					});
					bindView.setBar(MultiTrackBar.this);
					trackView.setPieceSliderDragHelper(bindView);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(trackView.getLayoutParams());
					// Since each view is inserted at index 0, i == 0 is the bottom track. These
					// margins add up to the margin total counted in trackAreaHeight.
					if (i == 0) {
						params.bottomMargin = itemPadding;
					}
					if (i < tracks.size() - 1) {
						params.topMargin = itemMarginBottom;
					} else {
						params.topMargin = itemPadding;
					}
					pieceContainer.addView(trackView, 0, params);
				}
				holder = new PieceContainerHolder(pieceContainer);
				break;
			default:
				// getItemViewType produces only the placeholder and track types.
				throw new IllegalStateException();
			}
			return holder;
		}
	}

	private static class PlaceholderHolder extends RecyclerView.ViewHolder {
		private PlaceholderHolder(View view) {
			super(view);
		}
	}

	private static class PieceContainerHolder extends RecyclerView.ViewHolder {
		private PieceContainerHolder(@NonNull View view) {
			super(view);
		}
	}

	/**
	 * Each adapter checks only its own types, so the image type sharing a value with the track
	 * type does not mix them up.
	 */
	private static final int VP_PLACEHOLDER = 1;
	private static final int VP_TRACK = 2;
	private static final int VP_IMAGE = 2;
	
	/**
	 * Told after each notification whether any track has room at the centre time.
	 */
	public interface SpaceCheckListener {
		void onSpaceChanged(boolean hasSpace);
	}

	/**
	 * Only the XML-inflation constructor exists; the views and the three tracks are built right
	 * after the ScrollView is set up.
	 */
	public MultiTrackBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

}
