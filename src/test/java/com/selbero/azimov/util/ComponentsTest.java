/*
 * Checks several helpers against a seeded event database and Robolectric's context. Deep-map
 * settings are rebuilt from a CONFIG_deep_map row by deepMap, which clears the cached instance
 * first. Cache clearing depends on the version stored in Prefs. The fonts map styles to typefaces
 * and apply them to spans and views. The array, bottom-bar and Reflect utilities are checked on
 * small inputs.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.EventDb;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.OnlyDeepMapRegion;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.view.AzimovSwitch;
import com.selbero.azimov.view.AzimovTypeFaceSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Deep-map settings from the event database, the custom fonts, ArrayUtil, BottomBarUtil and Reflect. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Rule
    public EventDb mEventDb = new EventDb();

    /** The settings of an event database whose config is given (schema edits in pairs). */
    private DeepMapSettings deepMap(String config, String... schemaEdits) throws Exception {
        // The config goes into settings, and the instance is cleared so getInstance reads it
        // again.
        mEventDb.create(schemaEdits).execute("INSERT INTO settings VALUES (?, ?)", "CONFIG_deep_map", config);
        DeepMapSettings.clearInstance();
        return DeepMapSettings.getInstance();
    }

    @Test
    public void deepMapDefaultsAndTheGeoMappingTable() throws Exception {
        DeepMapSettings settings = deepMap("{\"enabled\":1,\"groundFloor\":2,\"startFloorLevel\":-1}");
        assertTrue(settings.isEnabled());
        // A negative startFloorLevel gives way to groundFloor: here -1 yields 2.
        assertEquals(2, settings.getStartFloorLevel());
        // With no visibleTypes in the config, type 6 shows from 150 and labels 0 and 2 from 150.
        assertEquals("{6=150}", settings.getTypeVisibilityMap().toString());
        assertEquals("{0=150, 2=150}", settings.getLabelVisibilityMap().toString());
        // With enabled 1 the switch to the plain map is off; with enabled 0, as in the next test,
        // it is on.
        assertFalse(settings.canSwitchToGmap());
        // A config without regions still gives one region, of this kind.
        assertTrue(settings.getRegionsList().get(0) instanceof OnlyDeepMapRegion);
        Database.getDB().getCoreDB().execute("DROP TABLE geo_mapping");
        // isEnabled depends on the geo_mapping table at each call, so dropping it turns the same
        // instance off.
        assertFalse(settings.isEnabled());
        // The edit pair deletes the original_serial column definition; without it, the map is off
        // despite enabled 1.
        assertFalse(deepMap("{\"enabled\":1}", "original_serial INTEGER,", "").isEnabled());
        // An empty config gives no regions.
        assertTrue(deepMap("").getRegionsList().isEmpty());
    }

    @Test
    public void deepMapConfigWithRegionsAndRanges() throws Exception {
        // Distances are read from the _android keys, and the string "80" in visibleTypes is read
        // as the number 80.
        DeepMapSettings settings = deepMap("{\"enabled\":0,\"startFloorLevel\":3,\"showRoomDistance_android\":1000,"
                + "\"hideRoomDistance_android\":3000,\"visibleTypes\":{\"4\":\"80\"},\"regions\":[{\"name\":\"North\"},{\"name\":\"South\"}]}");
        assertEquals(3, settings.getStartFloorLevel());
        assertEquals(1000, settings.getShowRoomDistance());
        assertEquals(3000, settings.getHideRoomDistance());
        assertEquals("{4=80}", settings.getTypeVisibilityMap().toString());
        assertTrue(settings.canSwitchToGmap());
        assertEquals("South", settings.getRegionsList().get(1).getName());
    }

    @Test
    public void deepMapCacheIsClearedOnlyForANewerVersion() throws Exception {
        DeepMapSettings settings = deepMap("{\"enabled\":1,\"version\":3}");
        Context context = Controller.getInstance();
        // Uses the internal cache dir when there is no external one.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File tiles = new File(dir, "cache_tiles"), routing = new File(dir, "routing.db"), other = new File(dir, "other");
        for (File file : new File[] { tiles, routing, other }) assertTrue(file.createNewFile());
        // The stored version 2 is older than the config's 3, so the tile cache and routing.db go,
        // other stays, and 3 is stored.
        Prefs.getInstance().put("pref_deep_map_version", 2);
        settings.clearDeepMap();
        assertFalse(tiles.exists() || routing.exists());
        assertTrue(other.exists());
        assertEquals(3, Prefs.getInstance().get("pref_deep_map_version", -1));
        assertTrue(tiles.createNewFile());
        // The stored version now equals 3, so nothing is cleared and tiles survives.
        settings.clearDeepMap();
        assertTrue(tiles.exists());
    }

    @Test
    public void fontsFromAssetsByStyle() {
        Context context = Controller.getInstance();
        CustomFont font = CustomFont.getInstance(context);
        Typeface[] fonts = { font.CUSTOM_FONT, font.CUSTOM_FONT_BOLD, font.CUSTOM_FONT_ITALIC, font.CUSTOM_FONT_BOLD_ITALIC };
        int[] styles = { Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC };
        for (int i = 0; i < 4; i++) {
            assertNotNull(fonts[i]);
            // Each style gives back its own typeface object.
            assertSame(fonts[i], font.getTypeface(styles[i]));
        }
        assertNotSame(font.CUSTOM_FONT, font.CUSTOM_FONT_BOLD);
        TextPaint paint = new TextPaint();
        // applyFont returns text carrying an AzimovTypeFaceSpan; applying that span to a paint
        // sets the bold custom font.
        font.applyFont("Hello", Typeface.BOLD).getSpans(0, 5, AzimovTypeFaceSpan.class)[0].updateDrawState(paint);
        assertSame(font.CUSTOM_FONT_BOLD, paint.getTypeface());

        LinearLayout group = new LinearLayout(context);
        TextView plain = new TextView(context), bold = new TextView(context);
        // A view already bold gets the bold custom font; a plain one gets the normal font.
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        group.addView(plain);
        group.addView(bold);
        font.applyGroupFont(group);
        assertSame(font.CUSTOM_FONT, plain.getTypeface());
        assertSame(font.CUSTOM_FONT_BOLD, bold.getTypeface());
        // applied once: another style takes only when forced
        font.applyfont(plain, Typeface.ITALIC);
        assertSame(font.CUSTOM_FONT, plain.getTypeface());
        // The extra true forces the new style.
        font.applyfont(plain, Typeface.ITALIC, true);
        assertSame(font.CUSTOM_FONT_ITALIC, plain.getTypeface());

        CompoundButton toggle = Reflect.getSwitchCompoundButton(context);
        assertTrue(toggle instanceof AzimovSwitch);
        // Reflect builds an AzimovSwitch, which already carries the normal custom font.
        assertSame(font.CUSTOM_FONT, toggle.getTypeface());
    }

    @Test
    public void arrayAndBottomBarHelpers() {
        assertArrayEquals(new String[] { "a", "b", "c" }, ArrayUtil.combineStringArrays(new String[] { "a" }, new String[] { "b", "c" }));
        // With the flag true, " a " counts as containing "a".
        assertTrue(ArrayUtil.containsString(new String[] { " a " }, "a", true));
        assertFalse(ArrayUtil.containsAllElements(new String[] { "a", "b" }, new String[] { "a", "c" }));
        // The arrays share one element, "b".
        assertEquals(1, ArrayUtil.getNumberIdenticalElements(new String[] { "a", "b" }, new String[] { "b", "c" }));
        assertEquals(" ORDER BY a, b", ArrayUtil.buildString(" ORDER BY ", "", ", ", "", "a", "b"));
        assertArrayEquals(new Object[] { "a", "c" }, ArrayUtil.remove(new String[] { "a", "b", "c" }, "b"));
        assertArrayEquals(new Object[] { 1, 3 }, ArrayUtil.remove(new Integer[] { 1, 2, 3 }, 2));
        // Removing an element that is absent leaves the array's contents unchanged.
        assertArrayEquals(new Object[] { "a", "b" }, ArrayUtil.remove(new String[] { "a", "b" }, "c"));

        LinearLayout bar = new LinearLayout(Controller.getInstance());
        View button = new View(bar.getContext());
        button.setTag("rules");
        bar.addView(button);
        BottomBarUtil.styleBottomBar(bar);
        // styleBottomBar gives the bar a background.
        assertNotNull(bar.getBackground());
        BottomBarUtil.removeView("rules", bar);
        // Views are removed by tag; an unknown tag removes nothing.
        BottomBarUtil.removeView("missing", bar);
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void reflectRunsAStaticMethodWithoutParameters() {
        // runMethod calls the static getInstance by name and returns its result, the same
        // Controller singleton.
        assertSame(Controller.getInstance(), Reflect.BuildClass.withClassName(Controller.class).runMethod("getInstance"));
    }
}
