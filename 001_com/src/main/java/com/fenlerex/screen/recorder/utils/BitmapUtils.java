/*
 * Bitmap helpers. A box blur runs one horizontal pass into a transposed buffer, then a second pass
 * over the swapped dimensions that blurs the columns and restores the orientation. Sample-size
 * math turns a pixel budget into BitmapFactory's inSampleSize. Decoding reads the bounds first,
 * applies the EXIF rotation from FileUtils and can shrink the result to a target box. Saving
 * compresses the bitmap to a file and requests a media scan when it succeeds.
 */
package com.fenlerex.screen.recorder.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
  public static Bitmap blurBitmap(Bitmap bitmap) {
    return blurBitmapWithRadius(bitmap, 8);
  }

  /**
   * Works on copied pixels and returns a new ARGB_8888 bitmap, so the input bitmap is not
   * modified; temPix holds the transposed intermediate image between the two passes.
   */
  public static Bitmap blurBitmapWithRadius(Bitmap bitmap, int radius) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] targetPix = new int[width * height];
    int[] temPix = new int[width * height];
    // 输出图像
    Bitmap originBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.getPixels(targetPix, 0, width, 0, 0, width, height);
    for (int pass = 0; pass < 1; pass++) {
      // 保存模糊结果
      int[] result = temPix;
      boxBlurPass(targetPix, result, width, height, radius);
      // 宽高要改为高宽，因为boxBlurPass函数要求相当于有个旋转
      boxBlurPass(result, targetPix, height, width, radius);
    }
    originBitmap.setPixels(targetPix, 0, width, 0, 0, width, height);
    return originBitmap;
  }

  /**
   * 进行模糊
   *
   * @param input  原始图像像素值
   * @param output 模糊后的图像像素值
   * @param width  图像宽
   * @param height 图像高
   * @param radius 模糊区域
   */
  private static void boxBlurPass(int[] input, int[] output, int width, int height, int radius) {
    int widthMinus1 = width - 1;
    int r = radius * 2 + 1;
    // Division table: each channel sum is at most 255 * r, so tableDiv[sum] is the window average.
    // With radius 8, r is 17 and a sum of 340 maps to 20.
    int[] tableDiv = new int[256 * r];
    for (int i = 0; i < 256 * r; i++) {
      tableDiv[i] = i / r;
    }
    int inIndex = 0;
    for (int y = 0; y < height; y++) {
      // Row y of the input is written as column y of the output, because outIndex advances by
      // height per pixel. This is why the caller's second pass swaps width and height.
      int outIndex = y;
      int aa = 0, rr = 0, gg = 0, bb = 0;
      // 先算出tx=0时，模糊后的rgb值
      for (int i = -radius; i <= radius; i++) {
        // Window positions outside the row reuse the edge pixel, so at x = 0 pixel 0 is counted
        // radius + 1 times.
        int p = input[inIndex + clamp(i, 0, widthMinus1)];
        aa += (p >> 24) & 0xff;
        rr += (p >> 16) & 0xff;
        gg += (p >> 8) & 0xff;
        bb += p & 0xff;
      }

      // 其它的tx模糊后的rgb值通过动态规划方法求得
      for (int x = 0; x < width; x++) {
        output[outIndex] = tableDiv[aa] << 24 | tableDiv[rr] << 16 | tableDiv[gg] << 8 | tableDiv[bb];
        // Slides the window one step: adds the pixel entering at x + radius + 1 and drops the one
        // leaving at x - radius, both clamped to the row so edge pixels keep repeating.
        int p1 = x + radius + 1;
        if (p1 > widthMinus1) p1 = widthMinus1;
        int p2 = x - radius;
        if (p2 < 0) p2 = 0;
        int pa1 = input[inIndex + p1];
        int pa2 = input[inIndex + p2];
        aa += ((pa1 >> 24) & 0xff) - ((pa2 >> 24) & 0xff);
        rr += ((pa1 & 0xff0000) - (pa2 & 0xff0000)) >> 16;
        gg += ((pa1 & 0xff00) - (pa2 & 0xff00)) >> 8;
        bb += (pa1 & 0xff) - (pa2 & 0xff);
        outIndex += height;
      }
      inIndex += width;
    }
  }

  private static int clamp(int x, int a, int b) {
    return (x < a) ? a : ((x > b) ? b : x);
  }

  /**
   * The pixel-budget factor is ceil(sqrt(pixels / budget)), and -1 disables either limit. Example:
   * 4000x3000 with a budget of 1,000,000 gives ceil(sqrt(12)) = 4; minSideLength -1 makes
   * lowerBound 128, which is not below 4, so the method returns 4.
   */
  private static int computeSampleSize(VideoSize videoSize, int minSideLength, int maxNumOfPixels) {
    double w = videoSize.getWidth();
    double h = videoSize.getHeight();
    int initialSize = maxNumOfPixels == -1 ? 1 :
            (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    int lowerBound = minSideLength == -1 ? 128 :
            (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
    if (lowerBound < initialSize) {
      return initialSize;
    }
    if (maxNumOfPixels == -1 && minSideLength == -1) {
      return 1;
    } else if (minSideLength == -1) {
      return initialSize;
    } else {
      return lowerBound;
    }
  }

  /**
   * Rounds the raw factor up to a power of two when it is 8 or less (3 becomes 4, 5 becomes 8),
   * and otherwise up to a multiple of 8 (10 becomes 16).
   */
  public static int getSampleSize(VideoSize videoSize, int minSideLength, int maxNumOfPixels) {
    int initialSize = computeSampleSize(videoSize, minSideLength, maxNumOfPixels);
    int roundedSize;
    if (initialSize <= 8) {
      roundedSize = 1;
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = (initialSize + 7) / 8 * 8;
    }

    return roundedSize;
  }

  /**
   * Decodes twice through the same descriptor: first bounds only to read the size, then the pixels
   * at a sample size derived from maxNumOfPixels alone.
   */
  @WorkerThread
  public static Bitmap decodeSampledFile(@NonNull FileDescriptor fileDescriptor, int maxNumOfPixels) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

    VideoSize videoSize = new VideoSize(options.outWidth, options.outHeight);
    options.inSampleSize = getSampleSize(videoSize, -1, maxNumOfPixels);
    options.inJustDecodeBounds = false;

    return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
  }

  public static Bitmap decodeFile(String path) {
    return BitmapFactory.decodeFile(path);
  }

  public static Bitmap decodeSampled(String path, int maxNumOfPixels) {
    return decodeScaledBitmap(path, maxNumOfPixels, -1, -1);
  }

  /**
   * A non-positive target side falls back to the oriented image size. When both sides are
   * non-positive, the sampled and rotated bitmap is returned unscaled. A failed decode returns
   * null.
   */
  public static Bitmap decodeScaledBitmap(String path, int maxNumOfPixels, int scaledWidth, int scaledHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    VideoSize videoSize = readImageSize(path);
    int rotation = FileUtils.getExifRotation(path);
    // Quarter turns swap the dimensions so that sampling and the later fit test use the displayed
    // orientation.
    if (rotation == 90 || rotation == 270) {
      final int width = videoSize.getWidth();
      videoSize.setWidth(videoSize.getHeight());
      videoSize.setHeight(width);
    }
    options.inSampleSize = getSampleSize(videoSize, -1, maxNumOfPixels);
    Bitmap b = BitmapFactory.decodeFile(path, options);
    if (b == null) {
      return null;
    }
    if (rotation == 90 || rotation == 180 || rotation == 270) {
      Matrix m = new Matrix();
      m.postRotate(rotation);
      b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
    }
    if (scaledWidth <= 0 && scaledHeight <= 0) {
      return b;
    }
    if (scaledWidth <= 0) {
      scaledWidth = videoSize.getWidth();
    }
    if (scaledHeight <= 0) {
      scaledHeight = videoSize.getHeight();
    }

    // Extra scaling runs only when subsampling left the image larger than the target. Example:
    // 4000x3000 with no budget (inSampleSize 1) and a 1000x1000 target gives ratio 4, so s =
    // min(0.25, 0.333) = 0.25 and the result is 1000x750.
    double realSizeRatio = Math.max(1d * videoSize.getWidth() / scaledWidth , 1d * videoSize.getHeight() / scaledHeight);
    if (Math.ceil(realSizeRatio) > 1 && Math.ceil(realSizeRatio) > options.inSampleSize) {
      float s = Math.min(1f * scaledWidth / b.getWidth(), 1f * scaledHeight / b.getHeight());
      Matrix m = new Matrix();
      m.postScale(s, s);
      b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
    }

    return b;
  }

  public static VideoSize readImageSize(String filePath) {
    return readImageSizeWithOrientation(filePath, true);
  }

  /**
   * Reads only the image header, not the pixels. With ignoreOrientation false, width and height
   * are swapped for a 90 or 270 degree EXIF rotation.
   */
  public static VideoSize readImageSizeWithOrientation(String filePath, boolean ignoreOrientation) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ALPHA_8;
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    VideoSize imageSize = new VideoSize(options.outWidth, options.outHeight);
    if (!ignoreOrientation) {
      // adjust with orientation
      final int rotation = FileUtils.getExifRotation(filePath);
      if (rotation == 90 || rotation == 270) {
        imageSize.setWidth(options.outHeight);
        imageSize.setHeight(options.outWidth);
      }
    }
    return imageSize;
  }

  public static String saveJpeg(File file, Bitmap bitmap) {
    return saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 90);
  }

  /**
   * Replaces any existing file and returns the absolute path only when compression succeeds, after
   * asking FileUtils to scan it; every other outcome returns null. A null bitmap deletes the
   * target, an IOException deletes the partial file, and close errors are ignored.
   */
  public static String saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
    if (file == null) {
      return null;
    }
    if (bitmap == null) {
      file.delete();
      return null;
    }
    if (file.exists()) {
      file.delete();
    }

    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      boolean success = bitmap.compress(format, quality, out);
      out.flush();
      if (success) {
        FileUtils.scanFile(file.getAbsolutePath());
        return file.getAbsolutePath();
      } else {
        return null;
      }
    } catch (IOException e) {
      file.delete();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
        }
      }
    }

    return null;
  }
}
