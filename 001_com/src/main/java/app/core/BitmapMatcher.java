/*
 * Finds where two same-width bitmaps overlap vertically and reports the matching row positions
 * through a callback. match only packages the bitmaps and a main-thread-forwarding callback into a
 * MatchTask, and the caller decides where to run it. Running the task first reduces each row to
 * one integer sum. It then skips the bands that agree at the top and bottom, scores runs of
 * agreeing rows between the two images and keeps the best starting pair. The cancelled flag is
 * checked between phases, and each outcome (match, no match or cancel) reaches the delegate
 * through a Handler on the main looper.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.RecorderLog;

public class BitmapMatcher {

    public static String TAG = "BitmapRecognizer";

    public BitmapMatcher() {
    }

    /**
     * Nothing is computed here: the returned task must still be run, for example on a worker
     * thread, and the given callback is wrapped so its methods are posted to the main thread.
     */
    public MatchTask match(Bitmap a, Bitmap b, @NonNull MatchCallback matchCallback) {
        MatchTask matchTask = new MatchTask();
        matchTask.source = a;
        matchTask.target = b;
        matchTask.matchCallback = new MainThreadCallback(matchCallback);
        return matchTask;
    }

    public interface MatchCallback {
        void onMatch(MatchResult result);
        void onNoMatch();
        void onCancel();
    }

    public static class MatchResult {
        public int posA;
        public int posB;
    }

    private class MainThreadCallback implements MatchCallback {
        MatchCallback delegate;
        Handler handler;

        MainThreadCallback(@NonNull MatchCallback callback) {
            this.delegate = callback;
        }

        /**
         * Builds the main-looper Handler on the first event; the null check is repeated inside the
         * lock so a thread that waited there reuses the Handler another thread just made.
         */
        private void ensureHandler() {
            if(handler == null) {
                synchronized(this) {
                    if(handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                }
            }
        }

        @Override
        public void onMatch(final MatchResult result) {
            ensureHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onMatch(result);
                }
            });
        }

        @Override
        public void onNoMatch() {
            ensureHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onNoMatch();
                }
            });
        }

        @Override
        public void onCancel() {
            ensureHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onCancel();
                }
            });
        }
    }

    public class MatchTask implements Runnable {
        Bitmap source;
        Bitmap target;
        int[] sourceRows;
        int[] targetRows;
        MatchCallback matchCallback;
        /**
         * Read at the checkpoints between phases of run; once true, the next checkpoint reports
         * onCancel and returns without further work.
         */
        boolean cancelled = false;

        @Override
        public void run() throws NullPointerException {
            if(source == null || target == null) {
                throw new NullPointerException("Bitmap is null.");
            }
            if(matchCallback == null) {
                throw new NullPointerException("Callback is null.");
            }
            int width = source.getWidth();
            int widthB = target.getWidth();
            // Rows are compared by pixel position, so differing widths end the match at once with
            // onNoMatch.
            if(width != widthB) {
                matchCallback.onNoMatch();
                return;
            }
            int height = source.getHeight();
            int heightB = target.getHeight();
            sourceRows = new int[height];
            targetRows = new int[heightB];
            int[] pixels = new int[width];
            for(int y = 0; y < height; y++) {
                source.getPixels(pixels, 0, width, 0, y, width, 1);
                int sum = 0;
                // Every second pixel is sampled, and only the three upper bytes of each ARGB int
                // (green, red, alpha) are added; for width 1080 that is 540 samples of at most 765
                // each, so at most 413100 per row.
                for(int x = 0; x < width; x += 2) {
                    sum += ((pixels[x] >> 8) & 0xff) + ((pixels[x] >> 16) & 0xff) + ((pixels[x] >> 24) & 0xff);
                }
                sourceRows[y] = sum;
            }
            if(cancelled) {
                matchCallback.onCancel();
                return;
            }
            for(int y = 0; y < heightB; y++) {
                target.getPixels(pixels, 0, width, 0, y, width, 1);
                int sum = 0;
                for(int x = 0; x < widthB; x += 2) {
                    sum += ((pixels[x] >> 8) & 0xff) + ((pixels[x] >> 16) & 0xff) + ((pixels[x] >> 24) & 0xff);
                }
                targetRows[y] = sum;
            }
            if(cancelled) {
                matchCallback.onCancel();
                return;
            }
            // The tolerance equals the width, e.g. 1080 for a 1080-pixel image; two rows agree
            // when their sums differ by less than this in either direction.
            int threshold = width * 2 / 2;
            int topAreaHeight = 0;
            // Counts leading rows where both images agree, stopping at the first disagreement;
            // this band is left out of the search below.
            for(int y = 0; y < Math.min(height, heightB); y++) {
                if(sourceRows[y] - targetRows[y] < threshold
                        && sourceRows[y] - targetRows[y] > -threshold) {
                    topAreaHeight++;
                } else {
                    break;
                }
            }
            int bottomAreaHeight = 0;
            // Walks upward from the last index both arrays share, comparing the same index in each
            // image, to size the agreeing band at the bottom.
            for(int y = Math.min(height, heightB) - 1; y >= 0; y--) {
                if(sourceRows[y] - targetRows[y] < threshold
                        && sourceRows[y] - targetRows[y] > -threshold) {
                    bottomAreaHeight++;
                } else {
                    break;
                }
            }
            if(cancelled) {
                matchCallback.onCancel();
                return;
            }
            int heightA = (height - bottomAreaHeight) - topAreaHeight;
            int endB = heightB - bottomAreaHeight;
            int innerHeightB = endB - topAreaHeight;
            int maxMatchLength = 0;
            int maxCalc = 0;
            int maxPosA = -1;
            int maxPosB = -1;
            for(int a = topAreaHeight; a < height - bottomAreaHeight; a++) {
                for(int b = topAreaHeight; b < endB; b++) {
                    // An agreeing pair starts a run that extends downward in both images; a
                    // difference of exactly threshold cannot start a run and is not counted as a
                    // miss inside one.
                    if(sourceRows[a] - targetRows[b] < threshold
                            && sourceRows[a] - targetRows[b] > -threshold) {
                        int score = 0;
                        // One disagreeing row is tolerated per run and the second ends it;
                        // reaching lengths 32 and 75 each grants one more.
                        int miss = 1;
                        for(int r = 0; a + r < height
                                && b + r < heightB
                                ; r++) {
                            if(sourceRows[a + r] - targetRows[b + r] > threshold
                                    || sourceRows[a + r] - targetRows[b + r] < -threshold) {
                                if(miss <= 0) {
                                    break;
                                }
                                miss--;
                            }
                            // Rows lower in the source and higher in the target weigh more
                            int calc;
                            // The weight depends on the start pair a and b, not on a + r, so every
                            // row of a run adds the same amount; with heightA 800, innerHeightB
                            // 800 and top 100, a = 750 weighs 3 and b = 150 adds 4, so each row
                            // adds 7.
                            if(a > heightA * 7 / 8 + topAreaHeight) {
                                calc = 5;
                            } else if(a > heightA * 3 / 4 + topAreaHeight) {
                                calc = 3;
                            } else if(a > heightA / 2 + topAreaHeight) {
                                calc = 2;
                            } else {
                                calc = 1;
                            }
                            if(b < innerHeightB / 8 + topAreaHeight) {
                                calc += 4;
                            } else if(b < innerHeightB / 4 + topAreaHeight) {
                                calc += 2;
                            } else if(b < innerHeightB / 2 + topAreaHeight) {
                                calc += 1;
                            }
                            score += calc;
                            // The kept pair is the one whose run has collected the highest score
                            // so far, so a long run of low weight can beat a short run of high
                            // weight.
                            if(score > maxCalc) {
                                maxPosA = a;
                                maxPosB = b;
                                maxCalc = score;
                            }
                            // Longest run seen from any start pair, not only from the pair kept in
                            // maxPosA and maxPosB.
                            if(r + 1 > maxMatchLength) {
                                maxMatchLength = r + 1;
                            }
                            if(r + 1 == 32 || r + 1 == 75) {
                                miss += 1;
                            }
                        }
                    }
                }
            }
            RecorderLog.logInfo(TAG, "topAreaHeight:" + topAreaHeight);
            RecorderLog.logInfo(TAG, "bottomAreaHeight:" + bottomAreaHeight);
            RecorderLog.logInfo(TAG, "maxMatchLength:" + maxMatchLength);
            RecorderLog.logInfo(TAG, "maxPosA:" + maxPosA);
            RecorderLog.logInfo(TAG, "maxPosB:" + maxPosB);
            if(cancelled) {
                matchCallback.onCancel();
                return;
            }
            if(maxPosA == -1 || maxPosB == -1) {
                matchCallback.onNoMatch();
                return;
            } else if(maxPosA < height / 3 || maxPosB > heightB * 2 / 3) {
                matchCallback.onNoMatch();
                return;
            }
            MatchResult result = new MatchResult();
            // The reported rows sit half a run length past the start pair, e.g. maxPosA 1000 with
            // maxMatchLength 120 gives posA 1060.
            result.posA = maxPosA + maxMatchLength / 2;
            result.posB = maxPosB + maxMatchLength / 2;
            matchCallback.onMatch(result);
        }
    }
}
