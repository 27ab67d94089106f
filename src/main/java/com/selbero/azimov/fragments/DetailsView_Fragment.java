/*
 * Shows one record's details as tabbed sections under a collapsible header. The Nav decides which
 * details controller builds the sections, and a tab controller indexes those sections into pages
 * for a ViewPager with a sliding tab strip. onActivityCreated sets things up in order: loading
 * overlay, title, controllers, menu, media player and header. Tabs are built only after the header
 * has been measured, because the tab spacers and the header's scroll limit depend on its height.
 * While registered on the bus (onResume to onPause), scroll events from the first tab slide the
 * header up and fade its content; loader callbacks are routed to sections by loader id.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.AttendeeDetailsController;
import com.selbero.azimov.controllers.DetailsControllerImpl;
import com.selbero.azimov.controllers.EditableDetailsController;
import com.selbero.azimov.controllers.LeadDetailsController;
import com.selbero.azimov.controllers.LeadEditableDetailsController;
import com.selbero.azimov.controllers.LoadingController;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.controllers.ShareControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.AzimovScrollView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class DetailsView_Fragment extends AzimovFragmentImpl implements DetailsView, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "DetailsView_Fragment";

    /**
     * Chosen once by getDetailsController and nulled in onDestroyView and onDestroy, so a rebuilt
     * view gets a fresh controller.
     */
    private DetailsController mDetailsController;

    // the view pager that contains all the details sections
    private ViewPager mSectionPager;

    // the list of tabs
    private DetailsTabController mTabController;

    // the sliding tabs strip view
    private PagerSlidingTabStrip mTabStrip;

    private View mHeader;

    private ViewGroup mHeaderContent;

    /**
     * The header's measured height, taken on its first pre-draw and zero until then; getMinScroll
     * and the tab spacer heights are derived from it.
     */
    private int mHeaderInitialHeight;

    /**
     * The header section's view is inserted at child index 1, so detail_header_content must
     * already hold at least one child, or addView throws.
     */
    private static final int HEADER_INSERT_INDEX = 1;

    // Used to change actionbarcolor when scrolling
    private SpannableString mSpannableString;
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;

    private ShareController mShareController;
    private MediaPlayerController mMediaPlayerController;
    private LoadingController mLoadingController;

    public static boolean sReloadFlag = false;

    /**
     * False until the first onResume, so the sections just created in onActivityCreated are not
     * reloaded at once; later resumes refresh them.
     */
    private boolean mHasLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    @Subscribe
    public void onRefreshPagerTitles(RefreshPagerTitles refresh) {
        // Acts only after initTabs has set the adapter; before the header is measured the strip
        // and pager are still null.
        if (mTabStrip != null && mSectionPager != null && mSectionPager.getAdapter() != null) {
            mTabStrip.notifyDataSetChanged();
            PagerStripUtil.fillStripIfShort(mTabStrip);
        }
    }

    /**
     * Editing takes precedence: "/lead" gets the lead editable controller and any other path the
     * generic editable one. Read-only leads get LeadDetailsController, attendee objects get
     * AttendeeDetailsController, and everything else, including a null object, gets
     * DetailsControllerImpl. nav.getPath() must not be null.
     */
    private DetailsController getDetailsController() {
        DetailsController controller;

        Nav nav = getNav();
        boolean isLead = nav.getPath().equals("/lead");
        if (nav.isEditing()) {
            controller = isLead ? new LeadEditableDetailsController(this) : new EditableDetailsController(this);
        } else {
            // create the right controller for the job
            if (isLead) {
                controller = new LeadDetailsController(this);
            } else {
                DataObject entity = nav.obj();
                if (entity != null && entity.isType("attendee")) {
                    // return the read-only attendee controller
                    controller = new AttendeeDetailsController(this);
                } else {
                    // return the normal read-only controller
                    controller = new DetailsControllerImpl(this);
                }
            }
        }

        return controller;

    }

    private boolean isActionBarTransparencyEnabled() {
        // Needs an attached activity and single-pane mode; when the config key is absent, the blur
        // setting is used as the default, so enabling blur also enables transparency.
        return (getActivity() != null && !getDualPanelActivity().isDualPane() && Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", isBlurEnabled()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoadController();
        // Called for its side effect: with transparency on it builds mSpannableString and the
        // alpha span and hides the title, which setActionBarTitleAlpha needs before any scroll
        // event arrives.
        getTitle();
        // The null checks keep the existing controllers across repeated calls; after onDestroyView
        // both are null, so they are rebuilt.
        if (mDetailsController == null) {
            mDetailsController = getDetailsController();
            mDetailsController.createSections();
        }
        if (mTabController == null) {
            mTabController = new DetailsTabControllerImpl(mDetailsController.getDetailsType());
            mTabController.indexSections(mDetailsController.getSections());
        }
        // Requests a menu rebuild so onCreateOptionsMenu can add the controllers' items.
        getActivity().invalidateOptionsMenu();
        initBackground();
        initMenu();
        initMediaPlayer();
        initHeaderAndTabs();
    }

    /**
     * Does nothing without a view. The controller follows the fragment lifecycle as an observer,
     * takes its overlay flag from the Nav and listens on the bus.
     */
    private void initLoadController() {

        if (getView() != null) {
            View loadingLayout = getView().findViewById(R.id.layout_loading);
            ViewGroup contentLayout  = (ViewGroup) getView().findViewById(R.id.crouton_place);
            mLoadingController = new LoadingController((ActionBarActivity) getActivity(), loadingLayout, contentLayout);
            addLifeCycleObserver(mLoadingController);
            mLoadingController.showLoadingOverlay(getNav().showLoadingOverlay());
            mLoadingController.registerForBus();
        }
    }

    /**
     * The pre-draw listener, and therefore initTabs, is only set up when the controller supplies a
     * header section.
     */
    private void initHeaderAndTabs() {
        if (getView() != null) {
            mHeader = getView().findViewById(R.id.detail_header);
            DetailsSection headerSection = mDetailsController.getHeaderSection();
            if (headerSection != null) {
                mHeaderContent = (ViewGroup) getView().findViewById(R.id.detail_header_content);

                View headerContentView = headerSection.createView();
                mHeaderContent.addView(headerContentView, HEADER_INSERT_INDEX);

                // With fewer than two tabs the strip is hidden in initTabs, so the margin reserved
                // for it is removed as well.
                if (mTabController.getNumberOfTabs() < 2) {
                    getView().findViewById(R.id.detail_tabs_margin_view).setVisibility(View.GONE);
                }

                // The padding only makes room for an action bar laid over the header.
                if (!isActionBarTransparencyEnabled()) {
                    getView().findViewById(R.id.detail_header_action_bar_padding).setVisibility(View.GONE);
                }

                // Adds blur bg behind body.
                initHeaderBackground(headerSection);

                // instantiate the tabs once the header has been inserted and
                // measured
                mHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Runs on the first pre-draw after the header section was inserted, when
                        // its height is known; the tabs and the initial scroll are computed from
                        // that height.
                        mHeaderInitialHeight = mHeader.getHeight();
                        initTabs();
                        resetScroll();
                        // Removed so later layout passes do not rebuild the tabs.
                        mHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning false cancels this frame's draw, so the next frame draws with
                        // the tabs in place.
                        return false;
                    }

                });
            }
        }
    }

    /**
     * Inits the header background.
     */
    private void initHeaderBackground(final DetailsSection headerSection) {
        // A plain colour is always set first; the blurred picture is layered on top only when blur
        // is on and a URL exists.
        Reflect.setViewBackgroundDrawable(mHeader, Theme.DrawableBuilder.with(getActivity())
                .res(R.color.details_header_bg)
                .build());

        if (isBlurEnabled()) {
            JSONObject styleOptions = headerSection.getStyleOptions();
            // A style option of "1" selects the big picture URL; a missing option defaults to "0",
            // which selects the normal one.
            boolean blurBigPicture = styleOptions.optString("blur_picture_big", "0").equals("1");
            final String finalPictureUrl = getBlurImageUrl(blurBigPicture);
            // Use appropriate url. Details may have a specific field.
            if (!TextUtils.isEmpty(finalPictureUrl)) {
                // run() starts the load; the listener gets the bitmap, or null on failure.
                ImageUtil.LoadBitmapFromUrl.with(getActivity(), finalPictureUrl, new FileCache.ListenerBitmap() {
                    @Override
                    public void resourceLoaded(String uri, final Bitmap bitmap, final boolean newThread) {
                        // Without a bitmap, or before the header view was found, the colour
                        // background stays as it is.
                        if (bitmap == null || mHeader == null) {
                            return;
                        }

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Context context = getActivity();
                                // getActivity is null once the fragment is detached, and then the
                                // blur is skipped.
                                if (context != null) {
                                    Integer blurRadius = Theme.GetDimension.with(context)
                                            .res(R.integer.details_blurred_bg_blur_radius)
                                            .getDimensionInt();
                                    Bitmap blurredBitmap = ImageUtil.fastBlur(context, bitmap, finalPictureUrl, blurRadius);
                                    if (blurredBitmap != null) {
                                        // Blur was successful, apply blurred bitmap to bg and set appropriate color.
                                        mHeader.setBackgroundColor(Theme.GetColor.with(context).res(R.color.details_blurred_bg).getColor());
                                        BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
                                        Integer blurredBgAlpha = Theme.GetDimension.with(context).res(R.integer.details_blurred_bg_alpha).getDimensionInt();
                                        blurredBitmapDrawable.setAlpha(blurredBgAlpha);
                                        ImageView blurredBgIV = (ImageView) mHeader.findViewById(R.id.detail_header_background);
                                        // Pins the image view to its current height at full width,
                                        // so setting the blurred drawable does not change its
                                        // size.
                                        blurredBgIV.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, blurredBgIV.getHeight()));
                                        blurredBgIV.setImageDrawable(blurredBitmapDrawable);
                                    }
                                }

                            }
                        };

                        // When the bitmap arrives on a worker thread, the view changes are posted
                        // to the UI thread; otherwise they run inline.
                        if (newThread) {
                            Util.runOnUiThread(runnable);
                        } else {
                            runnable.run();
                        }
                    }
                }).run();
            }
        }
    }

    private String getBlurImageUrl(boolean blurBigPicture) {
        DataObject dataObject = mDetailsController.getDataObject();
        // Reads the URL from the controller's data object, so mDetailsController must already
        // exist.
        return blurBigPicture ? dataObject.picture_big_url() : dataObject.picture_url();
    }

    private boolean isBlurEnabled() {
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    private void initMediaPlayer() {
        mMediaPlayerController = new MediaPlayerControllerImpl(getView(), getActivity());
        addLifeCycleObserver(mMediaPlayerController);
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title;
        // With transparency on, the title is wrapped in a spannable with an alpha span starting at
        // 0, so it stays hidden while the header is fully shown and appears as the header
        // collapses.
        if (isActionBarTransparencyEnabled()) {
            mSpannableString = new SpannableString(super.getTitle());
            Integer actionbarTextColor = Theme.GetColor.with(getApplicationContext()).res(R.color.actionbar_textColor).getColor();
            mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(actionbarTextColor);
            setActionBarTitleAlpha(0f);
            title = mSpannableString;
        } else {
            title = super.getTitle();
        }
        return title;
    }

    private void setActionBarTitleAlpha(float alpha) {
        // Setting the span again and passing the string to setTitle makes the action bar redraw
        // with the new alpha; getTitle must have built the span first.
        mAlphaForegroundColorSpan.setAlpha(alpha);
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().setTitle(mSpannableString);
    }

    /**
     * Determines the minimum allowed scroll offset to which the details body may be scrolled up.
     * @return A negative value offset
     */
    private int getMinScroll() {
        // Example: header 600 px, action bar 56 px, visible strip 48dp = 96 px at density 2 gives
        // -600 + 56 + 96 = -448, leaving 152 px of header under the bar. mTabStrip must already
        // exist.
        return -mHeaderInitialHeight + (isActionBarTransparencyEnabled() ? getActionBar().getHeight() : 0) + (mTabStrip.isShown() ? Util.dpToPixel(48) : 0);
    }

    /**
     * Called once the tabs exist: when the Nav opened a tab after the first, the header starts
     * collapsed without animation.
     */
    private void resetScroll() {
        // if we're not on the first tab, we want the header hidden right away
        if (mSectionPager != null && mSectionPager.getCurrentItem() > 0) {
            mHeader.setTranslationY(getMinScroll());
            mHeaderContent.setAlpha(0f);
            // The first tab is scrolled to match the collapsed header, so switching back to it
            // shows no gap.
            adjustFirstTabScroll();
            if (isActionBarTransparencyEnabled()) {
                setActionBarTitleAlpha(1f);
            }
        }
    }

    private void initBackground() {
        Reflect.setViewBackgroundDrawable(getView(), Theme.DrawableBuilder.with(getActivity())
                .res(R.color.details_bg)
                .build());
    }

    private void initMenu() {
        mShareController = new ShareControllerImpl(mDetailsController.getDataObject(), getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mShareController != null) {
            mShareController.createMenu(menu, inflater);
        }
        if (mDetailsController != null) {
            mDetailsController.createMenu(menu);
        }
        if (mLoadingController != null) {
            mLoadingController.createMenu(menu);
        }
    }

    /**
     * The Nav's tab is a tab serial, and only a non-empty, digits-only value is used: "12" selects
     * the position that tab 12 maps to. Any other value leaves the pager on position 0.
     */
    private synchronized void initTabs() {
        if (getView() != null) {
            mTabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.detail_tabs);

            Integer sliding_tab_uppercase = Theme.GetDimension.with(getApplicationContext())
                    .res(R.integer.sliding_tab_event_textUppercase)
                    .getDimensionInt();
            // An integer resource of 1 turns on upper-case tab titles.
            mTabStrip.setAllCaps(sliding_tab_uppercase == 1);

            mSectionPager = (ViewPager) getView().findViewById(R.id.detail_pager_sections);
            mSectionPager.setAdapter(getPagerAdapter());

            // figure out the tab selected by the nav
            String extraTab = getNav().getTab();
            if (!TextUtils.isEmpty(extraTab) && TextUtils.isDigitsOnly(extraTab)) {
                int position = mTabController.getPositionByTabSerial(Integer.parseInt(extraTab));
                mSectionPager.setCurrentItem(position);
            }

            // hide the tab strip if we should
            if (mSectionPager.getAdapter().getCount() < 2) {
                mTabStrip.setVisibility(View.GONE);
            } else {
                // style the tab strip
                PagerStripUtil.stylePagerSlidingStrip(mTabStrip, "details_");
                mTabStrip.setViewPager(mSectionPager);
                mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Any tab after the first collapses the header. Going back to tab 0 does
                        // not expand it; the first tab's scroll events drive it from then on.
                        if (position > 0) {
                            // collapse the header
                            scrollToMin();
                        }

                        // notify the tab controller that we've scrolled
                        mTabController.onTabSelected(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                });
            }

            PagerStripUtil.fillStripIfShort(mTabStrip);
        }
    }

    /**
     * Collapses over 300 ms: the header slides to getMinScroll while its content fades out.
     */
    private void scrollToMin() {
        mHeader.animate()
                .translationY(getMinScroll())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        mHeaderContent.animate().alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        adjustFirstTabScroll();
        if (isActionBarTransparencyEnabled()) {
            setActionBarTitleAlpha(1f);
        }
    }

    private void adjustFirstTabScroll() {
        View firstTab = mTabController.getTabViewFromCache(0);
        if (firstTab instanceof AzimovScrollView) {
            AzimovScrollView firstTabScrollView = (AzimovScrollView)firstTab;
            // Scrolls to -getMinScroll (448 in the getMinScroll example), the offset at which the
            // header is fully collapsed.
            firstTabScrollView.scrollTo(firstTabScrollView.getScrollX(), -getMinScroll());
        }
    }

    private PagerAdapter getPagerAdapter() {
        return new DetailsPager();
    }

    /**
     * Requires initTabs to have run; mTabStrip is null before that.
     */
    @Override
    public void hideTabPager() {
        mTabStrip.setVisibility(View.GONE);
    }

    @Override
    public boolean isAlive() {
        // False once the fragment is detached, is being removed, or has no view.
        return isAdded() && !isRemoving() && getView() != null;
    }

    @Override
    public IBinder getWindowToken() {
        return getView().getWindowToken();
    }

    @Override
    public LoaderManager.LoaderCallbacks<Cursor> getCallBack() {
        return this;
    }

    @Override
    public ViewGroup getBottomBar() {
        return (ViewGroup) getView().findViewById(R.id.layout_bottom_bar);
    }

    @Override
    public void showBottomBar(boolean showBar) {
        int vis = ViewUtil.getVisibility(showBar);
        getBottomBar().setVisibility(vis);
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // Marks this fragment for the slave pane of the dual-panel activity.
        return FragmentPlacement.SLAVE;
    }

    /**
     * Loader ids are section ids, and each id must match one of the controller's sections. Returns
     * null when the controller has already been cleared.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Loader<Cursor> loader = null;

        if (mDetailsController != null) {
            DetailsSection currentSection = mDetailsController.getSectionById(id);
            loader = currentSection.onCreateLoader(id, bundle);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive after onDestroyView cleared the controller are dropped.
        if (mDetailsController != null) {
            // let the details section figure things out
            DetailsSection currentSection = mDetailsController.getSectionById(loader.getId());
            currentSection.onLoadFinished(loader, cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // do nothing
    }

    /**
     * Called by the scroll view to tell the header to scroll up
     */
    @Subscribe
    public void onScrollChanged(OnDetailListScrollEvent onScrollEvent) {
        // Only the first tab moves the header. Example with minScroll -448: scrollY 224 gives
        // translation -224 and ratio 0.5, so the content alpha is 0.5 and the title alpha is
        // clamp(2.5 - 4) = 0. The title shows only once ratio passes 0.8 (ratio 0.9 gives 0.5);
        // scrollY 448 or more pins the header at -448 with the title fully shown.
        if (mSectionPager.getCurrentItem() == 0) {
            int minScroll = getMinScroll();
            mHeader.setTranslationY(Math.max(-onScrollEvent.getScrollY(), minScroll));
            float ratio = MathUtil.clamp(mHeader.getTranslationY() / (minScroll), 0.0F, 1.0F);
            mHeaderContent.setAlpha(1f - ratio);
            if (isActionBarTransparencyEnabled()) {
                float titleRatio = MathUtil.clamp(ratio * 5 - 4, 0.0f, 1f);
                setActionBarTitleAlpha(titleRatio);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus subscriptions such as scroll events and section refreshes run only between onResume
        // and onPause.
        BusProvider.register(this);

        if (mHasLoaded) {
            refreshSections();
        }
        mHasLoaded = true;
    }

    @Subscribe
    public void refreshSections(RefreshDetailSections refresh) {
        refreshSections();
    }

    /**
     * Refreshes the sections and re-indexes the tabs.
     */
    private synchronized void refreshSections() {
        // The tabs are re-indexed after the reload, so the tab list matches the new sections.
        mDetailsController.reloadSections();
        mTabController.indexSections(mDetailsController.getSections());
    }

    @Override
    public void onPause() {
        // Unregistered before super, so no bus events reach the fragment once it is paused.
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes onActivityCreated build new controllers for the next view, and
        // makes the loader callbacks do nothing in the meantime.
        mDetailsController = null;
        mTabController = null;
        mShareController = null;
        mLoadingController = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mDetailsController = null;
        mTabController = null;
        mShareController = null;
        mLoadingController = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enabled only on start and undone in onStop, so other screens do not inherit the overlay
        // action bar.
        if (isActionBarTransparencyEnabled()) {
            getDualPanelActivity().enableTransparentOverlayActionBar();
        }
    }

    @Override
    public void onStop() {
        if (isActionBarTransparencyEnabled()) {
            getDualPanelActivity().disableTransparentOverlayActionBar();
            // Restores the plain title, because the spannable one may have been left faded to
            // alpha 0.
            getActivity().setTitle(super.getTitle());
        }
        super.onStop();
    }

    /**
     * Each page is the tab view itself, so isViewFromObject compares by identity and destroyItem
     * removes that view.
     */
    private class DetailsPager extends PagerAdapter {

        @Override
        public int getCount() {
            return mTabController.getNumberOfTabs();
        }

        @Override
        public boolean isViewFromObject(View view, Object other){
            return view == other;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabController.getTabName(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        /**
         * The first tab's spacer is the full header height (600 in the getMinScroll example);
         * other tabs get 600 - 448 = 152, the collapsed height, because they always show the
         * header collapsed.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // create and return the view for the tab. The tab will deal with updating the pager heights
            // and what not.
            int dummyHeaderHeight = position == 0 ? mHeaderInitialHeight : mHeaderInitialHeight + getMinScroll();
            View pagerView = mTabController.getTabViewFor(position, dummyHeaderHeight);
            // Sets initial scroll state.
            // NOTE: A second scroll adjustment is done in resetScroll() that determines if scroll ends up being changed once remaining views are measured and laid out.
            if (position == 0) {
                // Applies the first tab's current scroll to the header right away; resetScroll may
                // change it after layout.
                onScrollChanged(new OnDetailListScrollEvent(pagerView.getScrollY()));
            }
            container.addView(pagerView);
            return pagerView;
        }

    }

}
