/*
 * Static helpers that find an activity's action bar view by the resource name of its id, and
 * attach a debug overlay to it. The overlay makes a double-tap capture a screenshot of the whole
 * window and navigate to the bug-report screen with that screenshot. It also overlays a small
 * label naming the current fragment's class.
 */
package com.pritelor.core.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;

public class ActivityUtil {

    public static ViewGroup getActionBarView(@NonNull Activity aActivity) {
        String packageName = "android";
        // An ActionBarActivity defines the action_bar id in the app's own package, while the
        // platform action bar uses the framework "android" package.
        if (aActivity instanceof ActionBarActivity) {
            packageName = aActivity.getPackageName();
        }
        int resId = aActivity.getResources().getIdentifier("action_bar", "id", packageName);
        // May return null when no such view exists, which callers must check.
        return (ViewGroup) aActivity.findViewById(resId);
    }

    /**
     * Add debug gesture listener
     */
    public static void addDebugGestureListener(@NonNull final Activity activity, @NonNull final Fragment aFragment) {
        ViewGroup actionBar = getActionBarView(activity);
        if (actionBar != null) {
            // The touch listener returns true, so the action bar consumes every touch it receives
            // once this is installed.
            actionBar.setOnTouchListener(new View.OnTouchListener() {
                final private GestureDetector gestureDetector = new GestureDetector(activity,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override public boolean onDoubleTap(MotionEvent e) {
                                // double tap, trigger bug report
                                String screenshot = Util.takeScreenshot(activity, activity.getWindow().getDecorView());
                                Nav nav = new Nav("/report_bug");
                                nav.setBugScreenShotPath(screenshot);
                                Controller.sharedInstance().handleNav(nav);
                                return super.onDoubleTap(e);
                            }
                        });

                @Override public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                    // Logs the action code and the screen-absolute coordinates of each raw event
                    // before passing it to the detector.
                    Log.d("TEST", "Raw event: " + aMotionEvent.getAction() + ", (" +
                            aMotionEvent.getRawX() + ", " + aMotionEvent.getRawY() + ")");
                    gestureDetector.onTouchEvent(aMotionEvent);
                    // if you want to consume the touch event then return true otherwise false
                    return true;
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Magenta 10sp text on a transparent background, centred at the top and filling the
            // action bar, so the fragment name sits over the existing action bar content.
            TextView tv = new TextView(activity);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setTextColor(0xffff00ff);
            tv.setBackgroundColor(0x00000000);
            tv.setText(aFragment.getClass().getSimpleName());
            tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            actionBar.addView(tv, layoutParams);
        }
    }
}
