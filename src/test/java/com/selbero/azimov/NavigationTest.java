/*
 * Starts the app, picks tabs through its options menu and checks which fragment each opens and
 * what it shows. A link tab loads an image in a WebView, both speaker tabs list a speaker, and the
 * venue list keeps its order and opens a details screen when tapped. current() reads the fragment
 * in the content container.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.WebView_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * From the app's start: the menu lists the tabs and opens the chosen one, a link tab as a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void opensEachKindOfScreen() throws Exception {
        Screen screen = Screen.start().settle();

        assertEquals(WebView_Fragment.class, current(screen.chooseTab("Site Map")).getClass());
        // The shadow WebView records the last URL loaded; only its path end is checked.
        assertTrue(shadowOf((WebView) current(screen).getView()).getLastLoadedUrl().endsWith("/images/site_map_800x600.png"));
        assertEquals(IndexList_Fragment.class, current(screen.chooseTab("Speakers")).getClass());
        assertTrue(screen.texts().contains("Alex Rivera"));
        assertEquals(IndexCategoryList_Fragment.class, current(screen.chooseTab("Speaker Topics")).getClass());
        assertTrue(screen.texts().contains("Alex Rivera"));

        assertEquals(VenueCategoryList_Fragment.class, current(screen.chooseTab("Venues")).getClass());
        List<String> texts = screen.texts();
        assertTrue(texts.indexOf("Agriculture Hall") >= 0);
        // Texts are collected depth first in screen order, so their positions give the list order
        // Agriculture Hall, Grandstand, Riverside Stage.
        assertTrue(texts.indexOf("Agriculture Hall") < texts.indexOf("Grandstand") && texts.indexOf("Grandstand") < texts.indexOf("Riverside Stage"));
        // tap finds the row by its text and clicks it as a list item.
        assertEquals(DetailsView_Fragment.class, current(screen.tap("Grandstand")).getClass());
        assertTrue(screen.texts().contains("Getting There"));
    }

    private static Fragment current(Screen screen) {
        return screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
