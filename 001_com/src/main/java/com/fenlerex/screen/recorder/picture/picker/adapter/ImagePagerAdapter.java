/*
 * A ViewPager adapter that shows a list of image paths full screen. JPG and PNG pages are
 * SubsamplingScaleImageViews filled by an ImageLoadTask on a background thread. GIF pages are a
 * zoomable frame with a play button; the GIF loads through Glide on tap, or at once on the
 * auto-play position. One GIF at a time is tracked in playingPosition, playingImage and
 * playButton. They are set when a GIF starts, cleared when that page is destroyed, and used by
 * stopGifPlayback to restore the still image. Other extensions get an empty ImageView.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenlerex.screen.recorder.picture.picker.widget.ZoomMatrixImageView;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * The view of the GIF being played. It is null when no GIF is tracked.
     */
    private ImageView playingImage;
    private List<String> imagePaths = new ArrayList<String>();
    private View.OnClickListener clickListener;

    private ImageView playButton;
    /**
     * Position of the GIF last started. destroyItem compares against it to drop the references.
     */
    private int playingPosition;

    /**
     * The page whose GIF starts without a tap. It is 0 by default, and stopGifPlayback sets it to
     * -1, which matches no page.
     */
    private int autoPlayPosition;

    public ImagePagerAdapter(List<String> paths) {
        imagePaths = paths;
    }

    /**
     * Reads only the file header (inJustDecodeBounds), so no pixels are allocated. Callers treat
     * non-positive values as unreadable.
     */
    final int[] getImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Scales uniformly to fit inside the screen with factor min(screenW/w, screenH/h). For
     * example, 2000x1000 on a 1080x1920 screen gives min(0.54, 1.92) = 0.54, so the result is
     * 1080x540. Returns {0,0} when either dimension is 0.
     */
    final float[] getFitSize(Context context, String path) {
        int[] size = getImageSize(path);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        if (size[0] != 0 && size[1] != 0) {
            float scw = (float) screenWidth / size[0];
            float sch = (float) screenHeight / size[1];
            float scaleFactorScreen = Math.min(scw, sch);
            return new float[]{scaleFactorScreen * size[0], scaleFactorScreen * size[1]};
        }
        return new float[]{0, 0};
    }

    /**
     * The factor that makes the image fill the screen width, or 0 when a dimension is 0. For
     * example, a 540px-wide image on a 1080px screen gives 2. ApplyImageRunnable uses it as the
     * max zoom and the double-tap scale.
     */
    final float getScaleFactor(Context context, String path) {
        int[] size = getImageSize(path);

        float scaleFactor = 0;
        if (size[0] != 0 && size[1] != 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            scaleFactor = screenWidth / (float) size[0];
        }
        return scaleFactor;
    }

    /**
     * Guards every Glide call, since Glide.with rejects a destroyed Activity. Null counts as dead,
     * and non-Activity contexts count as alive.
     */
    private boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the file into a still BitmapDrawable at the display density. It is used as the
     * paused image and as the loading placeholder for GIFs.
     */
    private Drawable createPlaceholderDrawable(Context context, String path) {
        BitmapDrawable bd = new BitmapDrawable(path);
        bd.setTargetDensity(context.getResources().getDisplayMetrics().densityDpi);
        return bd;
    }

    /**
     * Returns the lowercased text after the last dot; for example, "Photo.JPG" gives "jpg". With
     * no dot, lastIndexOf gives -1, so the whole name is returned.
     */
    private String getFileExtension(String fileName) {
        String ext = "";
        try {
            ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        } catch (IndexOutOfBoundsException e) {
        }
        return ext.toLowerCase();
    }

    /**
     * Builds a full-size FrameLayout that holds a fit-center ZoomMatrixImageView and a centered
     * play button. Tapping play records this page as playing, hides the button and starts the GIF
     * load. Tapping the image forwards to the item click listener.
     */
    private Object createGifItemView(ViewGroup container, final String path, final int position) {
        final Context context = container.getContext();
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(layoutParams);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ZoomMatrixImageView zoomImageView = new ZoomMatrixImageView(context);
        params.gravity = Gravity.CENTER;
        zoomImageView.setZoomType(ZoomMatrixImageView.ZoomType.FIT_CENTER);
        frameLayout.addView(zoomImageView, params);
        final ImageView playView = new ImageView(context);
        playView.setImageResource(DrawableIds.durec_media_controller_play_selector);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingPosition = position;
                setPlayingViews(zoomImageView, playView);
                playView.setVisibility(View.GONE);
                loadGifInto(context, zoomImageView, path);
            }
        });
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        frameLayout.addView(playView, params1);
        // auto start playing the gif at the auto-play position
        if (imagePaths.indexOf(path) == autoPlayPosition && path.lastIndexOf(".gif") > 0) {
            // Runs the same steps as the play-button handler, so the auto-play page starts without
            // a tap.
            playingPosition = autoPlayPosition;
            setPlayingViews(zoomImageView, playView);
            playView.setVisibility(View.GONE);
            loadGifInto(context, zoomImageView, path);
        } else {
            // Other pages show the still image, with the play button visible until it is tapped.
            zoomImageView.setImageDrawable(createPlaceholderDrawable(context, path));
            playView.setVisibility(View.VISIBLE);
        }
        zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return frameLayout;
    }

    private Object createImageItemView(ViewGroup container, String path) {
        Uri uri;
        // Paths starting with http are parsed as URIs, and all others become file URIs.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        final Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) inflater.inflate(
                ResourceIds.__picker_picker_item_pager, container, false);

        // Decoding runs off the UI thread, so the view is returned empty and filled later by
        // ApplyImageRunnable.
        ThreadHelper.execute(new ImageLoadTask(this, context, path, uri, imageView));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return imageView;
    }

    /**
     * Replaces whatever GIF was tracked before, so stopGifPlayback acts only on the latest one.
     */
    private void setPlayingViews(ImageView imageView, ImageView playView) {
        playingImage = imageView;
        playButton = playView;
    }

    private void loadGifInto(Context context, ImageView imageView, String path) {
        Drawable placeholderDrawable = createPlaceholderDrawable(context, path);
        loadWithGlide(context, path, placeholderDrawable, imageView);
    }

    /**
     * Posts to the UI thread, where Glide's into() must run, and does nothing once the Activity is
     * gone. GIFs skip the disk cache. With a placeholder, the still image shows while loading;
     * without one, an error drawable is set instead.
     */
    private void loadWithGlide(final Context context, final String path, final Drawable placeholderDrawable, final ImageView imageView) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isContextAlive(context)) {
                    return;
                }
                if (placeholderDrawable != null) {
                    RequestBuilder gifRequestBuilder = Glide.with(context)
                            .asGif()
                            .load(path)
                            .placeholder(placeholderDrawable);

                    ((RequestBuilder) gifRequestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(imageView);
                } else {
                    RequestBuilder gifRequestBuilder = Glide.with(context)
                            .asGif()
                            .load(path)
                            .error(DrawableIds.durec_picker_image_placeholder);

                    ((RequestBuilder) gifRequestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(imageView);
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        // Removes the page and clears any Glide request on its view.
        container.removeView(contentView);
        Glide.with(container.getContext()).clear(contentView);
        // When the destroyed page is the tracked GIF, its views are dropped so stopGifPlayback
        // does not act on a removed page.
        if (position == playingPosition) {
            playingImage = null;
            playButton = null;
        }
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = imagePaths.get(position);
        View imageView;
        String ext = getFileExtension(path).toLowerCase();
        // Routes by substring. For "a.jpg", ext is "jpg" and ".jpg".lastIndexOf("jpg") is 1, so an
        // image page is built. For "a.gif", both .jpg and .png give -1 and .gif gives 1.
        if (".jpg".lastIndexOf(ext) > 0 || ".png".lastIndexOf(ext) > 0) {
            imageView = (View) createImageItemView(container, path);
        } else if (".gif".lastIndexOf(ext) > 0) {
            imageView = (View) createGifItemView(container, path, position);
        } else {
            // Unsupported types still get a blank page, so the page count and positions stay
            // aligned with imagePaths.
            imageView = new ImageView(container.getContext());
        }

        container.addView(imageView);
        return imageView;
    }

    /**
     * Read when GIF pages are created, so it takes effect only for pages instantiated after it is
     * set.
     */
    public void setAutoPlayPosition(int autoPlayPosition) {
        this.autoPlayPosition = autoPlayPosition;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view that instantiateItem returned.
        return view == object;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // 此处应该返回POSITION_NONE，表示需要重新刷新视图
        return POSITION_NONE;
    }

    /**
     * Acts only when a GIF is tracked and its play button is hidden, meaning it is playing. It
     * clears the Glide load, turns auto-play off for pages created later, shows the button again
     * and restores the still image.
     */
    public void stopGifPlayback(Context context) {
        if (playingImage != null && playButton != null) {
            if (playButton.getVisibility() == View.GONE) {
                Glide.with(context).clear(playingImage);
                autoPlayPosition = -1;
                playButton.setVisibility(View.VISIBLE);
                playingImage.setImageDrawable(createPlaceholderDrawable(playingImage.getContext(), imagePaths.get(playingPosition)));
            }
        }
    }
}
