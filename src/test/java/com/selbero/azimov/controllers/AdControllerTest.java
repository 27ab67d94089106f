package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;

import android.widget.ImageSwitcher;

import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.Screen;
import com.selbero.azimov.controllers.AdController.Page;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.IBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner selection per page on the sample database: banners 1 and 2 link to "events", banner 3 to
 * "favorites" and "matches"; banner 4 is an interstitial. Sort orders are 2, 1, 3.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void bannersOfEachPage() throws Exception {
        Screen screen = Screen.start().settle();
        AdController ads = new AdController(Page.empty, new ImageSwitcher(screen.activity), null);
        // Banner 2 sorts first with order 1 and banner 1 next with order 2. The interstitial,
        // banner 4, is not listed.
        assertEquals(List.of(2, 1), serials(ads.getBannersForPage(Page.events)));
        assertEquals(List.of(3), serials(ads.getBannersForPage(Page.favorites)));

        // the changes are rolled back so the shared database stays as served
        SqliteDB db = com.pritelor.core.model.Model.sharedInstance().getScheduleDb();
        db.beginTransaction();
        try {
            // With no links, events lists all three banners by sort order, while favorites lists
            // none.
            db.batch("DELETE FROM advertising_links");
            assertEquals(List.of(2, 1, 3), serials(ads.getBannersForPage(Page.events)));
            assertEquals(List.of(), serials(ads.getBannersForPage(Page.favorites)));
            // Without a sort_order column, banners come in serial order.
            db.batch("ALTER TABLE advertising_banners DROP COLUMN sort_order");
            assertEquals(List.of(1, 2, 3), serials(ads.getBannersForPage(Page.events)));
        } finally {
            // Rolls back the delete and the dropped column.
            db.endTransaction();
            // also drops the cached column lists
            db.batch("DELETE FROM advertising_links WHERE 0");
        }
    }

    private static List<Integer> serials(List<IBanner> banners) {
        List<Integer> out = new ArrayList<>();
        for (IBanner banner : banners) out.add(((Ad) banner).serial());
        return out;
    }
}
