/*
 * Rotates advertising banners for one page inside an `ImageSwitcher`. The constructor starts a
 * background thread that reads banner serials from the local database and picks a random starting
 * index, then sets up the switcher on the UI thread. `startAds` waits for that thread, then
 * schedules `mSwitchRunnable` at a fixed rate. Each tick advances the index, records an impression
 * and asks the banner to load its picture. `fileDownloadListener` then shows the bitmap and
 * reports its scaled height to the observer. `stopAds` cancels the schedule and shuts the
 * scheduler down, and a later `startAds` builds a new one. `mAds` and `mCurrentAdPosition` are
 * shared by the loader thread, the timer thread and UI click handling.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdController {

    public static final String LINKS_TABLE_NAME = "advertising_links";

    public static final String TABLE_NAME = "advertising_banners";

    private static final String TAG = AdController.class.toString();

    private boolean isImageSet;

    /**
     * Replaced wholesale by the loader thread once the page's banners have been read.
     */
    public ArrayList<IBanner> mAds = new ArrayList<>();

    private Context mContext;

    /**
     * Index of the banner being shown. It is randomised after loading, advanced by the timer and
     * read when the banner is clicked.
     */
    private int mCurrentAdPosition = 0;

    /**
     * Prevents `startAds` from scheduling a second timer while one is running. `stopAds` clears
     * it.
     */
    private boolean mAdStarted;

    /**
     * Handle to the periodic switch task, null when no timer is running. `startAds` checks it to
     * decide whether to start.
     */
    private ScheduledFuture<?> mFutureToCancel;

    private AdControllerObserver mObserver;

    private ScheduledExecutorService mScheduler;

    private ImageSwitcher mSwitcher;

    /**
     * Loader thread started by `initAdController`. `startAds` joins it so the banner list is
     * complete before the timer starts.
     */
    private Thread mLoadBanners;

    /**
     * Page names are passed as the `page` parameter in the links query. `favorites` is remapped
     * when the matches-page setting is on: "matches-tablet" in landscape, "matches-portrait"
     * otherwise, and plain "favorites" when the setting is off.
     */
    public enum Page {
        events,
        empty,
        matches,
        favorites {
            @Override
            public String toString() {
                if (Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false)) {
                    return Controller.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? "matches-tablet" : "matches-portrait";
                } else {
                    return super.toString();
                }
            }
        }
    }

    protected Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hide animation ends, the switcher goes from GONE, set by
                // `showAd(false)`, to INVISIBLE.
                mSwitcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Listens to new images loaded and displays them when they're ready
     */
    private FileCache.ListenerBitmap fileDownloadListener = new FileCache.ListenerBitmap() {

        @Override
        public void resourceLoaded(final String path, final Bitmap bitmap, boolean fromThread) {
            if (bitmap != null) {
                mSwitcher.post(new Runnable() {

                    @Override
                    public void run() {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        if (mSwitcher != null) {
                            mSwitcher.setImageDrawable(bitmapDrawable);
                            isImageSet = true;
                            // Posted again so the height is computed after the new drawable has
                            // been set. The switcher's width is scaled by the image's aspect
                            // ratio. A 600x150 image in a 1080-pixel-wide switcher reports
                            // 1080*150/600 = 270. Zero dimensions are skipped, which avoids
                            // dividing by zero.
                            mSwitcher.post(new Runnable() {
                                @Override
                                public void run() {
                                    int nbPixHeight = bitmapDrawable.getMinimumHeight();
                                    int nbPixWidth = bitmapDrawable.getMinimumWidth();
                                    if (nbPixHeight > 0 && nbPixWidth > 0) {
                                        int widthView = mSwitcher.getWidth();
                                        int proportionalHeight = (widthView * nbPixHeight) / nbPixWidth;
                                        mObserver.onNewAdShown(proportionalHeight);
                                    }
                                }
                            });
                        }
                    }

                });
            }
        }
    };

    private Runnable mSwitchRunnable = new Runnable() {

        @Override
        public void run() {
            // `stopAds` cancels with interruption, so a tick that is interrupted skips its work.
            if (!Thread.currentThread().isInterrupted()) {
                if (!mAds.isEmpty()) {
                    // The next position is worked out aside, so a click on the UI thread never
                    // reads one past the last ad.
                    int next = mCurrentAdPosition + 1;
                    // Wraps to the start: with 3 ads, index 2 goes to 0. The first tick runs with
                    // no delay, so a random start of 1 shows index 2 first.
                    if (next >= mAds.size()) {
                        next = 0;
                    }
                    mCurrentAdPosition = next;
                    loadAd();
                    // With a single ad, the first tick shows it and then stops the timer, since
                    // there is nothing to rotate.
                    if (mAds.size() < 2) {
                        stopAds();
                    }
                }
            }
        }
    };

    private final Animation mHideAnimation;

    public AdController(Page page, ImageSwitcher imageSwitcher, final AdControllerObserver observer) {
        mContext = Controller.getContext();
        // Replaced by `initTimer` on every start, because `stopAds` shuts the current scheduler
        // down.
        mScheduler = Executors.newScheduledThreadPool(1);
        mHideAnimation = AnimationUtils.loadAnimation(Controller.getContext(), R.anim.ad_slide_out_top);
        mHideAnimation.setAnimationListener(getAnimationListener());
        mSwitcher = imageSwitcher;
        mObserver = observer;
        initAdController(page);
    }

    /**
     * Start the banner ads
     * Must call this manually when it can start showing ads
     */
    public void startAds() {
        // Runs on its own thread because joining the loader blocks. Here `this` is the Runnable,
        // so the lock belongs to each call. Ordering with `stopAds` and `initTimer` comes only
        // from those methods being synchronized on the controller.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        if (mLoadBanners != null) {
                            mLoadBanners.join();
                        }
                        // A timer is started only when none is running: either `stopAds` has shut
                        // the scheduler down, or no task has been scheduled yet.
                        if (mScheduler.isShutdown() || mFutureToCancel == null) {
                            if (!mAdStarted) {
                                mAdStarted = true;
                                initTimer();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Set the Ad in the image view and track the impression
     */
    protected void loadAd() {
        // Orientation and the `is_dual` flag select which picture variant the banner loads.
        boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = mContext.getResources().getBoolean(R.bool.is_dual);
        // Requires a non-empty list and an in-range index. The timer checks emptiness before
        // calling.
        IBanner ad = mAds.get(mCurrentAdPosition);
        // The impression is recorded when loading starts, before the picture arrives.
        trackBanner(ad, Analytics.ACTION_AD_SHOW);
        ad.loadPicture(mContext, isLandscape, isTablet, fileDownloadListener);
    }

    private void trackBanner(IBanner adObject,
            String interactionType) {
        String category = Analytics.CATEGORY_AD_BANNERS;
        String name = adObject.text();
        Analytics.getInstance().trackEvent(category, interactionType, name);
    }

    /**
     * Show or hide the ad
     * @param isDisplayed true: show the ad, false: hide the ad
     */
    public void showAd(boolean isDisplayed) {
        if (isDisplayed) {
            mSwitcher.setVisibility(View.VISIBLE);
            mSwitcher.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ad_slide_in_top));
        } else {
            // Hidden immediately, then the slide-out animation plays. Its listener switches the
            // view to INVISIBLE at the end.
            mSwitcher.setVisibility(View.GONE);
            mSwitcher.startAnimation(mHideAnimation);
        }
    }

    /**
     * Load the banners of the given page in the background, then set up the image switcher
     * @param page
     */
    public void initAdController(final Page page) {
        // `Page.empty` loads nothing and never sets up the switcher. `startAds` then finds no
        // banners and starts no timer.
        if (pageIsValid(page)) {
            Runnable loadBanners = new Runnable() {

                @Override
                public void run() {
                    mAds = getBannersForPage(page);
                    Random rand = new Random();
                    if (mAds.size() > 0) {
                        // Random starting index in [0, size). With no banners, the index stays as
                        // it was.
                        mCurrentAdPosition = rand.nextInt(mAds.size());
                    }
                    // `initSwitcher` touches views, so it is posted to the UI thread.
                    Util.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initSwitcher();
                        }
                    });

                }
            };
            mLoadBanners = new Thread(loadBanners);
            mLoadBanners.start();
        }
    }

    private boolean hasBanners() {
        return mAds.size() > 0;
    }

    private boolean pageIsValid(Page page) {
        return page != Page.empty;
    }

    /**
     * Start the timer to switch ads
     */
    private synchronized void initTimer() {
        if (hasBanners()) {
            mScheduler = Executors.newScheduledThreadPool(1);
            // First tick immediately, then every display time plus animation time. With the
            // defaults that is 5000 + 1000 = 6000 ms.
            mFutureToCancel = mScheduler.scheduleAtFixedRate(mSwitchRunnable, 0, getBannerAdDurationMs() + getBannerAdAnimationDurationMs(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Initiate the image switcher and its listeners
     */
    private void initSwitcher() {
        // With fewer than two banners, the switcher gets no slide animations.
        if (mAds.size() < 2) {
            mSwitcher.setInAnimation(null);
            mSwitcher.setOutAnimation(null);
        } else {
            mSwitcher.setInAnimation(inFromRightAnimation(getBannerAdAnimationDurationMs()));
            mSwitcher.setOutAnimation(outToLeftAnimation());
        }
        mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView myView = new ResizableImageView(mContext, null);
                // Each image view is capped at 100 dp converted to pixels, fills the switcher's
                // width and wraps its height.
                int pixels = Util.dpToPixel(100);
                myView.setMaxHeight(pixels);
                myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                return myView;
            }
        });

        mSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IBanner ad = mAds.get(mCurrentAdPosition);
                trackBanner(ad, Analytics.ACTION_AD_CLICK);
                // Records a click event, then opens the banner's link with `Util.OpenWebSite`.
                Util.OpenWebSite.with(mContext, ad.url_link()).open();
            }
        });

        mSwitcher.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            // The height is re-reported only when all four edges moved and an image has been
            // shown. A resize that changes only the bottom edge is ignored.
            if (oldRight != right && oldLeft != left && oldBottom != bottom && oldTop != top) {
                if (isImageSet) {
                    mObserver.onNewAdShown(mSwitcher.getHeight());
                }
            }
        }
    };

    /**
     * Slide the image switcher in from the right.
     * @param duration in ms
     */
    private Animation inFromRightAnimation(long duration) {
        // Slides in from one parent width to the right to its resting place, over the given
        // milliseconds.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(duration);
        inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromRight;
    }

    /**
     * Slide the image switcher out to the left.
     */
    private Animation outToLeftAnimation() {
        // Mirror of the entry animation: from rest to one parent width to the left, taking the
        // configured animation time.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(getBannerAdAnimationDurationMs());
        outtoLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        return outtoLeft;
    }

    public ArrayList<IBanner> getBannersForPage(Page page) {
        ArrayList<IBanner> ads;
        // The events page falls back to every banner when the links table is missing or empty.
        // Every other page, and events once links exist, uses only banners linked to the page
        // name.
        boolean shouldGetAllBanners = page.equals(Page.events) && (!SqliteDB.tableExists(Database.getDB(mContext), AdController.LINKS_TABLE_NAME) || DataObject
                .isTableEmpty(mContext, AdController.LINKS_TABLE_NAME));
        if (shouldGetAllBanners) {
            ads = getBanners(mContext);
        } else {
            ads = new ArrayList<IBanner>();
            try {


                // Matches banner `serial` to the link's `serial_ref` for the page. `LIKE` with no
                // wildcards matches "banner" ignoring ASCII case.
                String query = "SELECT serial FROM " + AdController.TABLE_NAME + "" + "  JOIN " + AdController.LINKS_TABLE_NAME +
                        " ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? ";
                // `sort_order` may be absent from the table, in which case rows are ordered by
                // serial.
                if (SqliteDB.fieldExists(Database.getDB(mContext), AdController.TABLE_NAME, "sort_order")) {
                    query += "ORDER BY sort_order";
                } else {
                    query += "ORDER BY serial";
                }
                // Parameters bind in order: the page's `toString` value, then "banner".
                Cursor c = Database.getDB(mContext).query(query, new String[] { page.toString(), "banner" });
                if (c != null) {
                    while (c.moveToNext()) {
                        ads.add(new Ad(c.getInt(0)));
                    }
                    c.close();
                }
            } catch (Throwable t) {
                Log.e(TAG + ".getBannersForPage()", t.toString());
            }
        }
        return ads;
    }


    public static ArrayList<IBanner> getBanners(Context context) {
        ArrayList<IBanner> ads = new ArrayList<>();
        try {
            // No space comes before the appended ORDER BY; SQLite still reads "?1ORDER BY" as the
            // parameter ?1 and the clause.
            String query = "SELECT serial FROM " + AdController.TABLE_NAME + " WHERE ad_type LIKE ?1";
            if (SqliteDB.fieldExists(Database.getDB(context), AdController.TABLE_NAME, "sort_order")) {
                query += "ORDER BY sort_order";
            } else {
                query += "ORDER BY serial";
            }
            Cursor c = Database.getDB(context).query(query, new String[] { "banner" });
            if (c != null) {
                while (c.moveToNext()) {
                    ads.add(new Ad(c.getInt(0)));
                }
                c.close();
            }
        } catch (Throwable t) {
            Log.e(TAG + ".getBanners()", t.toString());
        }

        return ads;
    }


    public static int getBannerAdDurationMs() {
        // The setting is in whole seconds and defaults to 5, giving 5000 ms.
        return Settings.getInt("info_banner_ad_duration_secs", 5) * 1000;
    }

    public static int getBannerAdAnimationDurationMs() {
        // The setting is in fractional seconds. 1.5 becomes 1500 ms, with fractions of a
        // millisecond truncated.
        return (int) (Settings.getFloat("CONFIG_whatson_banner_animation_sec", 1.0f) * 1000);
    }

    public synchronized void stopAds() {
        // Clearing the flag lets a later `startAds` schedule again.
        mAdStarted = false;
        if (mFutureToCancel != null) {
            // `cancel(true)` interrupts a tick in progress, which the switch task checks before
            // doing any work.
            mFutureToCancel.cancel(true);
            mFutureToCancel = null;
        }
        // initTimer makes a new scheduler at the next start
        mScheduler.shutdown();
    }

}
