/*
 * Puts settings and one event row in a fresh event database, then checks StringUtil.inject on
 * templates that use settings keys, object fields under "e.", fallbacks after "|", unknown keys
 * and an unclosed marker.
 */
package com.pritelor.core.util;

import static org.junit.Assert.assertEquals;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Schedule;
import com.selbero.azimov.EventDb;
import com.selbero.azimov.pojo.Nav;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil's {:...:} templates, filled from the event's settings, the object and the defaults. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Rule
    public EventDb eventDb = new EventDb();

    @Test
    public void injectTemplates() throws Exception {
        SqliteDB db = eventDb.create();
        // SEMANTICS_tba contains a template itself, so the venue fallback below checks that filled
        // values are filled in turn.
        db.execute("INSERT INTO settings VALUES ('INFO_event_name', 'Fall Fair'), ('SEMANTICS_tba', 'TBA at {:INFO_event_name:}'),"
                + " ('CONFIG_download_app_url', 'https://get.example.org/')");
        db.execute("INSERT INTO event (serial, name) VALUES (951, 'Rodeo')");
        DataObject event = Schedule.helper().createWithUid("951");

        assertEquals("Welcome to Fall Fair!", StringUtil.inject("Welcome to {:INFO_event_name:}!", null));
        // The object can come wrapped in a Nav or as the DataObject itself.
        assertEquals("Rodeo, Fall Fair", StringUtil.inject("{:e.name:}, {:INFO_event_name:}", new Nav(event)));
        // An empty field takes the text after "|", used as written when it is no settings key.
        assertEquals("Price: free", StringUtil.inject("Price: {:e.price|free:}", event));
        assertEquals("Where: TBA at Fall Fair", StringUtil.inject("Where: {:e.venue|SEMANTICS_tba:}", event));
        // The filled value is URL-encoded (space to "+"), and an unknown key stays exactly as
        // written.
        assertEquals("https://x.example.org/?q=Fall+Fair&t={:auth.custom.token:}",
                StringUtil.inject("https://x.example.org/?q={:INFO_event_name:}&t={:auth.custom.token:}", null));
        // Built from CONFIG_download_app_url, then "app/", then the selected pid.
        assertEquals("Get it: https://get.example.org/app/" + Model.sharedInstance().getSelectedPid(),
                StringUtil.inject("Get it: {:app_download_url:}", null));
        // With an unclosed marker the whole text comes back unchanged, even the complete
        // placeholder before it.
        assertEquals("{:INFO_event_name:} and {:unclosed", StringUtil.inject("{:INFO_event_name:} and {:unclosed", null));
    }
}
