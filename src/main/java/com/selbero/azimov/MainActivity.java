package com.selbero.azimov;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.AppError;
import com.pritelor.core.auth.ActionDBUpdate;
import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.util.ActivityUtil;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. It brings the event database of the pid up to date, lists the navigation
 * tabs in its options menu and shows the default tab; every other screen replaces the content.
 */
public class MainActivity extends ActionBarActivity {

    private static final String TAG = "MainActivity";

    private List<NavigationItem> mTabs = new ArrayList<NavigationItem>();

    private Drawable mActionBarBackground;

    private View mDebugLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because window features must be set before the content
        // exists.
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Controller shows Navs here until onDestroy clears it.
        Controller.getInstance().setMainActivity(this);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // the screen now shown names the title, also when the previous one reset it on stop
                Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
                // A screen without arguments leaves the title as it is.
                if (shown != null && shown.getArguments() != null) {
                    showTitle(NavUtil.getNavFromArgs(shown.getArguments()));
                }
            }
        });
        // Only on a fresh start; after recreation the fragment manager restores the screens, and
        // only the tab list is read again.
        if (savedInstanceState == null) {
            // complete is called on success and failure alike, so the tabs are always built.
            new ActionDBUpdate(Model.getPid(), new AuthAction.IListener() {
                @Override
                public void complete(AuthAction action, boolean successful, AppError error) {
                    // a failed update leaves the database that was there
                    showTabs();
                }
            }).enqueue();
        } else {
            // The options menu is built from this list.
            mTabs = NavigationTabs.getInstance(this).getTabs();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, when the views exist; the content starts below the bar
        // despite the overlay feature.
        disableTransparentOverlayActionBar();
    }

    @Override
    protected void onDestroy() {
        // Controller must stop showing screens in a destroyed activity.
        Controller.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    /**
     * Builds the tabs of the event database and shows the default one.
     */
    private void showTabs() {
        // Without a database, the tabs and the menu stay as they were.
        if (Database.getDB(this) == null) {
            Log.e(TAG, "No event database for " + Model.getPid());
            return;
        }
        // Reset so the tabs are built from the updated database, not an instance made before it.
        NavigationTabs.resetInstance();
        NavigationTabs tabs = NavigationTabs.getInstance(this);
        mTabs = tabs.getTabs();
        // onCreateOptionsMenu runs again with the new tabs.
        supportInvalidateOptionsMenu();
        if (!mTabs.isEmpty()) {
            showFragment(tabs.getFirstFragment(), tabs.getFirstNav());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < mTabs.size(); i++) {
            // The item id is the tab's index, which onOptionsItemSelected reads back.
            menu.add(Menu.NONE, i, i, mTabs.get(i).getTitle());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids outside the tab range, such as the home button, go to the superclass.
        if (item.getItemId() >= 0 && item.getItemId() < mTabs.size()) {
            NavigationItem tab = mTabs.get(item.getItemId());
            showFragment(tab.getFragment(), tab.getNav());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fragment in place of the current one, which stays on the back stack. In debug mode
     * a double tap on the action bar reports a bug about it.
     */
    public void showFragment(Fragment fragment, Nav nav) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(android.R.id.content, fragment);
        // The first screen is not put on the back stack, so Back from it leaves the activity.
        if (manager.findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(nav.toString());
        }
        // Allowing state loss lets a Nav that arrives after onSaveInstanceState, such as from the
        // update callback, still be shown.
        transaction.commitAllowingStateLoss();
        if (Prefs.sharedInstance().getDebugModeOrBuild()) {
            // the label of the screen shown before makes way for this one's
            ViewGroup actionBar = ActivityUtil.getActionBarView(this);
            if (actionBar != null) {
                actionBar.removeView(mDebugLabel);
                ActivityUtil.addDebugGestureListener(this, fragment);
                // The last child of the action bar is taken as the label that was just added.
                mDebugLabel = actionBar.getChildAt(actionBar.getChildCount() - 1);
            }
        }
        showTitle(nav);
    }

    private void showTitle(Nav nav) {
        // A null or empty title falls back to the app name.
        setTitle(TextUtils.isEmpty(nav.getTitle()) ? getString(R.string.app_name) : nav.getTitle());
    }

    public boolean isDualPane() {
        // Read from the resources, so it follows the current configuration.
        return getResources().getBoolean(R.bool.is_dual);
    }

    /**
     * The content goes up under the action bar, which turns transparent.
     */
    public void enableTransparentOverlayActionBar() {
        View actionBar = findViewById(R.id.action_bar_container);
        if (mActionBarBackground == null) {
            // Saved only once, so repeated calls keep the original background, not the transparent
            // one.
            mActionBarBackground = actionBar.getBackground();
        }
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
    }

    /**
     * The content starts below the action bar, which has its own background.
     */
    public void disableTransparentOverlayActionBar() {
        if (mActionBarBackground != null) {
            // Restored only if enableTransparentOverlayActionBar saved it.
            findViewById(R.id.action_bar_container).setBackgroundDrawable(mActionBarBackground);
        }
        TypedValue actionBarSize = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
        // The top padding is the theme's actionBarSize converted to pixels, so the content starts
        // below the bar.
        findViewById(android.R.id.content).setPadding(0,
                TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics()), 0, 0);
    }
}
