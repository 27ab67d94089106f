/*
 * Builds an EmptyView through EmptyViewBuilder's chained setters and checks which of its child
 * views show. One test sets a title, subtitle, picture and login with a live activity; the other
 * passes a null activity and no picture and expects both the login button and the picture view to
 * be hidden.
 */
package com.selbero.azimov.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The empty message as its builder makes it; the login button only with an activity. */
@RunWith(RobolectricTestRunner.class)
public class EmptyViewBuilderTest {

    @Test
    public void messageWithPictureAndLogin() {
        // setupActivity runs the activity through its create, start and resume steps, so
        // loginEnabled receives a real, running FragmentActivity.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Drawable picture = new ColorDrawable(0xFF00FF00);
        EmptyView view = new EmptyViewBuilder().title("No favorites").subtitle("Tap a star").picture(picture)
                .loginEnabled(true, activity).build();
        View message = view.findViewById(R.id.empty_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No favorites", ((TextView) view.findViewById(R.id.empty_title)).getText().toString());
        assertEquals("Tap a star", ((TextView) view.findViewById(R.id.empty_subtitle)).getText().toString());
        // assertSame requires the very drawable instance passed to picture(), not merely an equal
        // one.
        assertSame(picture, ((ImageView) view.findViewById(R.id.empty_picture)).getDrawable());
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_btn).getVisibility()); // My Profile's sign-in taps it
    }

    @Test
    public void noLoginWithoutActivityNoPictureWithoutOne() {
        // Login is asked for here but the activity is null, so the button stays GONE; picture() is
        // never called, so the picture view is GONE too.
        EmptyView view = new EmptyViewBuilder().title("Nothing here").loginEnabled(true, null).build();
        assertEquals(View.GONE, view.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_picture).getVisibility());
    }
}
