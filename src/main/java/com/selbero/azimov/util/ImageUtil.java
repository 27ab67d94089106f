package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selbero.azimov.model.Theme;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtil {

    /**
     * Two worker threads serve all loads, and further requests wait in the queue.
     */
    private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);

    /**
     * Loads the bitmap of a url through FileCache. The result, also one already in memory, arrives
     * on a worker thread, so a caller on the main thread gets it after the views it has just added
     * are laid out.
     */
    public static class LoadBitmapFromUrl {

        private Context mContext;

        private String mUrl;

        private FileCache.ListenerBitmap mListener;

        public static LoadBitmapFromUrl with(Context context, String url, FileCache.ListenerBitmap listener) {
            LoadBitmapFromUrl result = new LoadBitmapFromUrl();
            // The application context is kept so a queued load does not hold on to an activity.
            result.mContext = context.getApplicationContext();
            result.mUrl = url;
            result.mListener = listener;
            return result;
        }

        public void run() {
            sLoader.execute(new Runnable() {
                @Override
                public void run() {
                    // fromThread is always true here.
                    mListener.resourceLoaded(mUrl, FileCache.loadBitmap(mContext, mUrl), true);
                }
            });
        }
    }

    /**
     * Shows the themed placeholder drawable "placeholder_<type>" in an image view until the
     * picture of the url has loaded.
     */
    public static class PopulateImageView {

        private Context mContext;

        private ImageView mImageView;

        private String mUrl;

        private ViewUtil.PLACEHOLDER_TYPE mPlaceholder;

        public static PopulateImageView with(Context context, ImageView imageView, String url) {
            PopulateImageView result = new PopulateImageView();
            result.mContext = context;
            result.mImageView = imageView;
            result.mUrl = url;
            return result;
        }

        public PopulateImageView placeholder(ViewUtil.PLACEHOLDER_TYPE placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        public void run() {
            // A null url skips both the memory cache and the download, leaving only the
            // placeholder.
            Bitmap cached = mUrl == null ? null : FileCache.getBitmap(mUrl);
            if (cached != null) {
                // a view bound again shows the picture it already had, without a placeholder in between
                mImageView.setTag(mUrl);
                mImageView.setImageBitmap(cached);
                return;
            }
            // GENERIC looks up the drawable "placeholder_generic". Locale.US keeps the
            // lower-casing the same on every device.
            if (mPlaceholder != null) {
                Drawable placeholder = Theme.DrawableBuilder.with(mContext)
                        .name("placeholder_" + mPlaceholder.name().toLowerCase(Locale.US)).build();
                mImageView.setImageDrawable(placeholder);
            }
            if (mUrl == null || mUrl.isEmpty()) {
                return;
            }
            // The tag records which url this view now expects. It is compared when the bitmap
            // arrives, and a later bind to another url replaces it.
            mImageView.setTag(mUrl);
            LoadBitmapFromUrl.with(mContext, mUrl, new FileCache.ListenerBitmap() {
                @Override
                public void resourceLoaded(final String uri, final Bitmap bitmap, boolean fromThread) {
                    // A failed load leaves the placeholder showing.
                    if (bitmap == null) {
                        return;
                    }
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the view may show another url by now
                            if (uri.equals(mImageView.getTag())) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }).run();
        }
    }

    /**
     * A blurred, smaller copy of the bitmap (a box blur of the given radius on a quarter-size
     * copy), kept in memory under the url and radius.
     */
    public static Bitmap fastBlur(Context context, Bitmap bitmap, String cacheKeyUrl, int radius) {
        // Url "a.png" with radius 8 gives the key "a.png#blur8". It shares the 32-entry cache with
        // plain bitmaps.
        final String key = cacheKeyUrl + "#blur" + radius;
        Bitmap result = FileCache.getBitmap(key);
        if (result == null) {
            // The copy is a quarter of the size but at least one pixel: 100×10 becomes 25×2, and
            // radius 8 becomes 2. Any radius under 8 still blurs by 1.
            int w = Math.max(1, bitmap.getWidth() / 4);
            int h = Math.max(1, bitmap.getHeight() / 4);
            int r = Math.max(1, radius / 4);
            int[] pixels = new int[w * h];
            int[] pass = new int[w * h];
            Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
            // Rows go from pixels into pass, then columns go from pass back into pixels, so pixels
            // ends up holding both passes.
            blur(pixels, pass, w, h, r, true);
            blur(pass, pixels, w, h, r, false);
            // The result is w×h, a quarter of the source, not the source size.
            result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            FileCache.putBitmap(key, result);
        }
        return result;
    }

    /**
     * Averages each pixel with its neighbours up to r away along rows or columns.
     */
    private static void blur(int[] src, int[] dst, int w, int h, int r, boolean rows) {
        // Along rows a line is w pixels long and there are h lines; along columns it is the other
        // way round.
        final int length = rows ? w : h;
        final int lines = rows ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is cut at the edges and n counts only the pixels taken. With r = 2
                // the first pixel averages 3 pixels and a middle one averages 5.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int p = src[rows ? line * w + k : k * w + line];
                    // >>> keeps alpha in 0..255 instead of going negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                }
                // Integer division truncates each channel. Each average stays within 0..255, so
                // the shifted channels never overlap.
                dst[rows ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}
