/*
 * Runs the app's schedule, favorites and details screens end to end against sample data through
 * Screen. It checks the schedule's row count, date order and first row's texts, then toggles one
 * row's star twice, each time waiting for the favorite to change, checking the star's drawable and
 * whether the favorites screen lists the event. Finally a tapped row must open
 * DetailsView_Fragment. The list helper finds the shown ListView in a view tree.
 */
package com.pritelor.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.DataObject;
import com.selbero.azimov.R;
import com.selbero.azimov.Screen;
import com.selbero.azimov.fragments.DetailsView_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: /test_schedule lists every event by date, a row's star toggles its favorite
 * (degrees 0 and 1 of the sample's favorites tab), /test_favorites lists the favorites, and a tapped
 * row opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {

    @Test
    public void scheduleFavoritesAndDetails() throws Exception {
        // Starts the app and waits until pending work is done, so the screens below open from a
        // settled state.
        Screen screen = Screen.start().settle();
        ListView list = list(screen.open("/test_schedule").activity.getWindow().getDecorView());
        // The sample schedule holds seven events.
        assertEquals(7, list.getCount());
        // Start times never go down along the list, i.e. rows are sorted by start time.
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(item(list, i).getTimeStart().before(item(list, i - 1).getTimeStart()));
        }
        View first = list.getChildAt(0);
        assertTrue(text(first, R.id.date).startsWith("Fri, Jul 3"));
        assertEquals("Opening Parade", text(first, R.id.name));
        assertEquals("Floats and marching bands downtown", text(first, R.id.subtitle));

        DataObject rodeo = item(list, 1);
        assertEquals("Rodeo Finals", rodeo.getName());
        // Two taps turn the favorite on and then off again, so the sample ends in the state it
        // began.
        for (int tap = 0; tap < 2; tap++) {
            final boolean before = rodeo.isFavorite();
            ImageButton star = (ImageButton) list.getChildAt(1).findViewById(R.id.favorite);
            star.performClick();
            // The toggle completes asynchronously, so the test waits for the favorite flag to flip
            // before it checks the views.
            assertTrue(screen.waitFor(() -> rodeo.isFavorite() != before));
            screen.settle();
            // The star's image follows the new state: a row that was not a favorite now shows
            // btn_favorite_1.
            assertEquals(before ? R.drawable.btn_favorite_0 : R.drawable.btn_favorite_1,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
            assertNotEquals(before, screen.open("/test_favorites").texts().contains("Rodeo Finals"));
            // The list is looked up again on the reopened schedule, since the old row views no
            // longer show it.
            list = list(screen.open("/test_schedule").activity.getWindow().getDecorView());
        }

        // Taps the third row, passing its position as the id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        screen.settle();
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DetailsView_Fragment);
        assertTrue(screen.texts().contains("Live music under the stars"));
    }

    private static DataObject item(ListView list, int position) {
        return (DataObject) list.getItemAtPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first ListView that is shown; hidden lists are passed over, and
     * null comes back when none is found.
     */
    static ListView list(View view) {
        if (view instanceof ListView && view.isShown()) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
