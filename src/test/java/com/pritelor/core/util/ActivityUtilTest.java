/*
 * Turns on debug mode, starts the app and opens the debug screen, then sends two quick taps to the
 * action bar and expects the bug report fragment, whose navigation arguments name a screenshot
 * file that is not empty. The @After method turns debug mode off, since the shared Prefs instance
 * would otherwise carry it into other tests.
 */
package com.pritelor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.Screen;
import com.selbero.azimov.fragments.ReportBug_Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** In debug mode a double tap on the action bar takes a screenshot and opens the bug report with it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @After
    public void debugOff() {
        Prefs.sharedInstance().setDebugMode(false);
    }

    @Test
    public void doubleTapOnActionBarReportsBug() throws Exception {
        Prefs.sharedInstance().setDebugMode(true);
        Screen screen = Screen.start().settle();
        // The first fragment's class name is kept so the next asserts can show the action bar text
        // follows the screen shown.
        String first = screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName();
        assertTrue(screen.texts().contains(first));
        // the action bar names the screen shown
        screen.open("/debug");
        assertTrue(screen.texts().contains("Diagnostics_Fragment"));
        assertFalse(screen.texts().contains(first));
        ViewGroup actionBar = ActivityUtil.getActionBarView(screen.activity);
        long time = SystemClock.uptimeMillis();
        // Two down and up pairs 100 ms apart, each up 50 ms after its down, at (20, 20) inside the
        // bar, make the double tap.
        for (long at : new long[] { time, time + 100 }) {
            actionBar.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, 20, 0));
            actionBar.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        }
        // Lets the screenshot and the fragment switch finish before the new fragment is read.
        screen.settle();
        Fragment report = screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(ReportBug_Fragment.class, report.getClass());
        Uri nav = report.getArguments().getParcelable("navigation");
        // A length above zero shows the screenshot file exists and holds data.
        assertTrue(new File(nav.getQueryParameter("bug_screenshot_path")).length() > 0);
    }
}
