/*
 * Opens details screens through screen.open with deep-link paths and inspects the
 * DetailsView_Fragment that ends up in the content container. The first test checks an event's
 * header, tabs, blurred header background and share menu. The second checks how the query
 * parameters tab and editing, and the object kinds event, attendee and lead, change the screen.
 * The second test also saves edits to the schedule database and the local store, then writes the
 * event's text back.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritelor.core.model.Model;
import com.pritelor.core.model.Store;
import com.selbero.azimov.R;
import com.selbero.azimov.Screen;
import com.selbero.azimov.view.AzimovShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * The details screen of a data object, opened from the app's start, and the controller that
 * the Nav picks (default, editing, attendee, lead).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsViewTest {

    @Test
    public void eventShowsHeaderTabsAndShareMenu() throws Exception {
        // The query names the object kind and its serial; serial 2 is the sample event "Rodeo
        // Finals".
        Screen screen = Screen.start().settle().open("/event?serial=2");
        assertTrue(screen.texts().containsAll(List.of("Rodeo Finals", "Bareback and saddle bronc", "About", "Tickets",
                "The top riders of the season meet for the championship round.")));
        View view = details(screen);
        ViewPager pager = view.findViewById(R.id.detail_pager_sections);
        // The pager has one page per section, here About and Tickets.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.detail_tabs).getVisibility());
        assertNotNull(find(view.findViewById(R.id.detail_header_content), ImageView.class).getDrawable());

        // the sample settings ask for the blurred header, and so for the transparent action bar
        assertBlurred(screen);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) screen.activity.findViewById(R.id.action_bar_container).getBackground()).getColor());

        // the share menu hands the object's name to the chosen app
        ResolveInfo target = new ResolveInfo();
        // Registers a single app that accepts plain-text ACTION_SEND, so the share submenu gets
        // exactly one entry, and clicking item 0 launches that app with the shared text.
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.mail";
        target.nonLocalizedLabel = "Mail";
        shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        AzimovShareActionProvider share = (AzimovShareActionProvider) MenuItemCompat.getActionProvider(menu(screen).findItem(R.id.menu_item_share));
        SubMenu targets = new RoboMenu(screen.activity).addSubMenu("Share");
        share.onPrepareSubMenu(targets);
        ((RoboMenuItem) targets.getItem(0)).click();
        Intent sent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals("Rodeo Finals", sent.getStringExtra(Intent.EXTRA_TEXT));

        // opened again, with its picture in memory
        assertBlurred(screen.open("/event?serial=2"));
    }

    private static void assertBlurred(Screen screen) {
        View view = details(screen);
        ImageView blurred = view.findViewById(R.id.detail_header_background);
        assertNotNull(blurred.getDrawable());
        // The blurred background is sized to match the header it sits behind.
        assertEquals(view.findViewById(R.id.detail_header).getHeight(), blurred.getHeight());
    }

    @Test
    public void navPicksTheDetailsController() throws Exception {
        // tab=2 opens the second section, so the query's tab number counts from 1 while the pager
        // index counts from 0.
        Screen screen = Screen.start().settle().open("/event?serial=2&tab=2");
        assertEquals(1, ((ViewPager) details(screen).findViewById(R.id.detail_pager_sections)).getCurrentItem());
        // Without editing=1, the menu has no save item.
        assertNull(menu(screen).findItem(R.id.details_save));

        screen.open("/attendee?serial=2");
        assertTrue(screen.texts().containsAll(List.of("Riley Chen", "Exhibitor")));
        // The attendee screen has its header texts but no section pages.
        assertEquals(0, ((ViewPager) details(screen).findViewById(R.id.detail_pager_sections)).getAdapter().getCount());

        screen.open("/event?serial=2&editing=1");
        find(details(screen), EditText.class).setText("Finals start at seven.");
        // Save is triggered through the options menu the activity built; reopening the event
        // without editing then shows the new text.
        menu(screen).performIdentifierAction(R.id.details_save, 0);
        assertTrue(screen.open("/event?serial=2").texts().contains("Finals start at seven."));
        // the event database outlives the test
        Model.sharedInstance().getScheduleDb().execute("UPDATE data_extensions SET value = ? WHERE table_name = 'e' AND key = 'about'",
                "The top riders of the season meet for the championship round.");

        // a link to an event that is not there still opens the details screen, without a name
        assertNotNull(details(screen.open("/event?serial=99")));

        // a lead's values come from the local store, and editing saves them there
        Store store = Model.sharedInstance().getLocalStore();
        // The store supplies the name of the lead data-extension table, and the row is keyed by
        // uid '3', the same serial as the lead opened next.
        String table = store.dynamicTable(null, Store.TableType.LEAD_DATA_EXTENSIONS);
        store.execute("INSERT INTO " + table + " (uid, key, value) VALUES ('3', 'notes', 'Met at the barns')");
        screen.open("/lead?serial=3");
        assertTrue(screen.texts().containsAll(List.of("Taylor Brooks", "notes", "Met at the barns")));
        // When not editing, lead values are shown as plain text, with no EditText.
        assertNull(find(details(screen), EditText.class));

        screen.open("/lead?serial=3&editing=1");
        find(details(screen), EditText.class).setText("Call back");
        menu(screen).performIdentifierAction(R.id.details_save, 0);
        // The saved value is read straight from the store, so it was written there and not only to
        // the view.
        assertEquals("Call back", store.getString("SELECT value FROM " + table + " WHERE uid = '3' AND key = 'notes'"));
    }

    private static View details(Screen screen) {
        // The fragment is found by the container id android.R.id.content and its root view
        // returned; this fails if another fragment type sits in that container.
        return ((DetailsView_Fragment) screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getView();
    }

    private static Menu menu(Screen screen) {
        // The options menu that the shadow recorded from the activity's own menu creation.
        return shadowOf(screen.activity).getOptionsMenu();
    }
}
