package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.VideoSize;
import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapMingler {

    private String outputPath;
    private int maxTotalBytes = 4 * 1024 * 1024; // The default max memory of a bitmap is 4M, you can change this by setMaxMemoryMb method.

    /**
     * Check every element in the list is not null, otherwise throws an exception.
     */
    private void checkNoNullElements(List<?> list) throws IllegalArgumentException {
        if (list == null) {
            throw new IllegalArgumentException("list should not be null!");
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                throw new IllegalArgumentException("The element index=" + i + " in the list is null");
            }
        }
    }

    /**
     * All images are scaled to the widest width, then shrunk together if needed so the estimate
     * stays within maxTotalBytes. The chosen bands are written row by row into one PNG.
     */
    private String mingleBitmaps(List<VideoSize> imgSizes, List<String> imgPaths,
            List<Pair<Integer, Integer>> topBottom, ProgressCallback progressCallback) {
        int n = imgPaths.size();
        int maxWidth = 0;
        for (int i = 0; i < n; i++) {
            maxWidth = Math.max(maxWidth, imgSizes.get(i).getWidth());
        }
        List<Float> scaleRatio = new ArrayList<>(); // Save the scale ratio in the right order.
        for (int i = 0; i < n; i++) {
            scaleRatio.add(maxWidth * 1.0f / imgSizes.get(i).getWidth());
        }
        int requiredBytes = 0;
        for (int i = 0; i < n; i++) {
            Pair<Integer, Integer> part = topBottom.get(i);
            if (part != null) {
                // The estimate counts pixels (height × width), not 4 bytes per pixel;
                // setMaxMemoryMb halves its limit to make up for part of that.
                requiredBytes += (int) ((part.second - part.first) * scaleRatio.get(i)) * maxWidth;
            }
        }
        // The divisor is the square root of the excess because it shrinks both sides; for example
        // four times the limit gives a divisor of 2, which is a quarter of the area.
        int scaledRatio = requiredBytes > maxTotalBytes && maxTotalBytes > 0 ?
                (int) Math.ceil(Math.sqrt(requiredBytes * 1.0f / maxTotalBytes)) : 1;
        int targetWidth = maxWidth / scaledRatio;
        for (int i = 0; i < n; i++) {
            Pair<Integer, Integer> part = topBottom.get(i);
            if (part != null) {
                // The cut positions are rescaled along with the image so they still point at the
                // same content.
                float ratio = scaleRatio.get(i) / scaledRatio;
                scaleRatio.set(i, ratio);
                topBottom.set(i, new Pair<>((int) (part.first * ratio), (int) (part.second * ratio)));
            }
        }
        int height = 0;
        for (int i = 0; i < topBottom.size(); i++) {
            Pair<Integer, Integer> pair = topBottom.get(i);
            height += pair.second - pair.first;
        }
        final int newHeight = height;
        RecorderLog.logInfo("BitmapMingler", "createBitmap width:" + targetWidth);
        RecorderLog.logInfo("BitmapMingler", "createBitmap totalHeight:" + newHeight);
        PngWriter pngWriter;
        try {
            pngWriter = new PngWriter(new File(outputPath), new ImageInfo(targetWidth, newHeight, 8, false));
            pngWriter.setCompLevel(-1);
            pngWriter.setFilterType(FilterType.FILTER_NONE);
        } catch (RuntimeException e) {
            return null;
        }
        // One row buffer of targetWidth is used for every image; images narrower after scaling
        // leave earlier pixel values in the rest of the row.
        int[] buffer = new int[targetWidth];
        ImageLineInt imageLine = new ImageLineInt(pngWriter.imgInfo, buffer);
        int progress = 0;
        int lastProgress = 0;
        for (int n_index = 0; n_index < imgPaths.size(); n_index++)  {
            String imgPath = imgPaths.get(n_index);
            Pair<Integer, Integer> pair = topBottom.get(n_index);
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeFile(imgPath);
            float ratio = scaleRatio.get(n_index);
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                    (int) (bitmap.getHeight() * ratio), false);
            int width = scaledBmp.getWidth();
            int top = pair.first;
            int reducedHeight = pair.second - pair.first;
            RecorderLog.logInfo("BitmapMingler", "scaleRatio:" + ratio);
            RecorderLog.logInfo("BitmapMingler", "scaled width:" + width);
            for (int i = 0; i < reducedHeight; i++) {
                scaledBmp.getPixels(buffer, 0, targetWidth, 0, top + i, width, 1);
                ImageLineHelper.setPixelsRGB8(imageLine, buffer);
                pngWriter.writeRow(imageLine);
                if (progressCallback != null) {
                    progress ++;
                    // The callback fires only when the whole percentage changes, so it is called
                    // at most about 100 times.
                    int _progress = progress * 100 / newHeight;
                    if (_progress != lastProgress) {
                        lastProgress = _progress;
                        progressCallback.onProgress(lastProgress);
                    }
                }
            }
            // Both bitmaps are recycled after each image, so only one decoded image is held at a
            // time.
            if (!scaledBmp.isRecycled()) {
                scaledBmp.recycle();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        pngWriter.end();
        pngWriter.close();
        FileUtils.scanFile(outputPath);
        return outputPath;
    }

    /**
     * Set the target image path. You should call this method before mingle method.
     *
     * @param path The output path.
     */
    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Set the max memory when increase the resolution of short bitmap.
     * @param maxMemoryMb The target memory. The default is 4MB
     */
    public void setMaxMemoryMb(int maxMemoryMb) {
        // For example 8 MB gives a 4 MiB limit. Zero or less turns downscaling off, because
        // mingleBitmaps needs maxTotalBytes > 0.
        maxTotalBytes = maxMemoryMb * 1024 * 1024 / 2;
    }

    /**
     * Mingle the images vertically and generate a new image. The maxWidth of the result image will
     * not increase. Pre-set the target path by {@link #setOutputPath(String)}.
     *
     * @param imgPaths   The list of the images' path. Shouldn't be null.
     * @param topBottoms The top and bottom position of each image which cut from image.
     * @return The output path, or null if no image could be decoded or the writer could not be created.
     * @throws IllegalArgumentException If {@param imgPaths} or {@param topBottoms} doesn't match
     *                                  the requirement, it will cause a runtime exception.
     */
    public String mingle(List<String> imgPaths, List<Pair<Integer, Integer>> topBottoms) throws IllegalArgumentException {
        return mingleWithProgress(imgPaths, topBottoms, null);
    }

    /**
     * Mingle the images vertically and generate a new image. The maxWidth of the result image will
     * not increase. Pre-set the target path by {@link #setOutputPath(String)}.
     *
     * @param imgPaths   The list of the images' path. Shouldn't be null.
     * @param topBottoms The top and bottom position of each image which cut from image.
     * @return The output path, or null if no image could be decoded or the writer could not be created.
     * @throws IllegalArgumentException If {@param imgPaths} or {@param topBottoms} doesn't match
     *                                  the requirement, it will cause a runtime exception.
     */
    public String mingleWithProgress(List<String> imgPaths, List<Pair<Integer, Integer>> topBottoms, ProgressCallback progressCallback) throws IllegalArgumentException {
        checkNoNullElements(imgPaths);
        checkNoNullElements(topBottoms);
        if (imgPaths.size() != topBottoms.size()) {
            throw new IllegalArgumentException("Bitmap's list size should equals to topBottom's list.");
        }
        if (outputPath == null) {
            throw new IllegalArgumentException("You should set target image path first.");
        }

        // Images that cannot be decoded are dropped here, along with their cuts, so the three
        // lists below stay in step.
        List<String> _imgPaths = new ArrayList<>();
        List<Pair<Integer, Integer>> _topBottoms = new ArrayList<>();
        List<VideoSize> imgSizes = new ArrayList<>();
        for (int i = 0; i < imgPaths.size(); i++) {
            String imgPath = imgPaths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are read here, so the size is checked without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            if (options.outHeight == 0 || options.outWidth == 0) {
                RecorderLog.logInfo("BitmapMingler", "imgPath " + imgPath + "can not decode");
                continue;
            }
            Pair<Integer, Integer> pair = topBottoms.get(i);
            VideoSize bitmapSize = new VideoSize(options.outWidth, options.outHeight);
            int top = pair.first;
            int bottom = pair.second;
            // Reversed cuts are swapped, and the band is clamped to the image's height.
            if (top > bottom) {
                int temp = top;
                top = bottom;
                bottom = temp;
            }
            if (top < 0) {
                top = 0;
            }
            if (bottom > bitmapSize.getHeight()) {
                bottom = bitmapSize.getHeight();
            }
            imgSizes.add(bitmapSize);
            _imgPaths.add(imgPath);
            _topBottoms.add(new Pair<>(top, bottom));
        }
        if (_imgPaths.size() == 0) {
            return null;
        }
        return mingleBitmaps(imgSizes, _imgPaths, _topBottoms, progressCallback);
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }
}
