/*
 * Drives the app's screens under Robolectric against a seeded event database to check the game
 * flow. The first test goes from the game tab's sections to a locked barn's details. It then tries
 * codes that are refused and accepted, opens the leaderboard and its bus updates, and ends on the
 * rules page. A second test writes settings rows and reopens an action to see which bottom-bar
 * buttons and points line appear. A third parses tab JSON directly and round-trips it through a
 * Parcel. The helpers enterCode, shareItem and texts read results off the views, dialogs and
 * toasts that the screen shows.
 */
package com.selbero.azimov.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.EventDb;
import com.selbero.azimov.R;
import com.selbero.azimov.Screen;
import com.selbero.azimov.model.otto.BusProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The game tab, an action's details with code entry, the leaderboard; the tab parsing and the bar settings. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** The codes of the barn actions in the stand-in server's game.json. */
    private static final Map<String, String> CODES = Map.of("barn_horses", "HORSE", "barn_cattle", "CATTLE", "barn_sheep", "SHEEP");

    /**
     * create() gives the database the tests write settings rows into before opening screens.
     */
    @Rule
    public EventDb mEventDb = new EventDb();

    /**
     * Set by each UI test from Screen.start(); enterCode and shareItem read it, so they work only
     * after that.
     */
    private Screen screen;

    @Test
    public void gameFromTheStart() throws Exception {
        screen = Screen.start().settle();
        screen.signIn("casey", "fair2026").chooseTab("Game");
        // All the listed titles must be shown, and the named one must not be.
        assertTrue(screen.texts().containsAll(Arrays.asList("Explore", "Shows", "Parade Spotter", "Barn Tour", "Rodeo Fan")));
        assertFalse(screen.texts().contains("Secret Stage"));

        GameApi game = GameApi.getInstance();
        GameAction barns = game.getGameActionByKey("barns");
        GameAction child = null;
        // Keeps the first child still locked; the loop has no break, so the child == null check is
        // what stops later matches from replacing it.
        for (GameAction c : barns.getChildren()) if (child == null && !c.isUnlocked()) child = c;
        assertNotNull("a barn still locked on the server", child);
        int points = game.getPoints();
        // The badge reads like "1/3": the part before the slash is the number of barns done, so
        // after one unlock it must read done + 1.
        int done = Integer.parseInt(barns.getCountBadge().split("/")[0]);

        screen.tap("Barn Tour");
        // The first ten texts in order: points, title, badge, description, the three children,
        // then the three bottom-bar buttons.
        assertEquals(Arrays.asList("30 points", "Barn Tour", done + "/3", "Visit all three barns and enter each barn's code.",
                "Horse Barn", "Cattle Barn", "Sheep Barn", "Rules", "Enter code", "Leaderboard"), screen.texts().subList(0, 10));
        screen.tap(child.getLabel());
        assertEquals(Arrays.asList("5 points", child.getLabel()), screen.texts().subList(0, 2));
        // A locked action's toolbar has no share item; once unlocked and reopened, it must have
        // one.
        assertNull(shareItem());

        assertEquals("Wrong code, please try again", enterCode("nope"));
        assertEquals("Please enter a code", enterCode(""));
        // Only the child's own code from CODES unlocks it, with its 5 points.
        assertEquals("You unlocked " + child.getLabel() + ": +5 points", enterCode(CODES.get(child.getKey())));
        // child is reassigned above and so cannot be captured by the lambda; the final copy of its
        // key can.
        final String key = child.getKey();
        assertTrue(screen.waitFor(() -> game.getGameActionByKey(key).isUnlocked()));
        assertEquals((done + 1) + "/3", game.getGameActionByKey("barns").getCountBadge());
        screen.open("/game_action?serial=" + key);
        assertNotNull(shareItem());

        screen.tap("Leaderboard");
        // For example, 25 points before the unlock gives "30 points · rank " followed by GameApi's
        // rank at this moment.
        final String header = (points + 5) + " points · rank " + game.getRank();
        assertTrue(screen.waitFor(() -> screen.texts().contains(header)));
        ListView list = (ListView) screen.activity.findViewById(android.R.id.list);
        List<GameLeader> leaders = ((GameLeaderboardAdapter) list.getAdapter()).getLeaders();
        assertEquals(4, leaders.size());
        // Checks pairwise that the leaders come in descending order of points.
        for (int i = 1; i < leaders.size(); i++) assertTrue(leaders.get(i - 1).getPoints() >= leaders.get(i).getPoints());
        GameLeader first = leaders.get(0);
        // Rows read "rank. name"; tapping one opens the attendee details, whose navigation
        // argument is the attendee path.
        screen.tap(first.getRank() + ". " + first.getName());
        Fragment details = screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("/attendee?serial=" + first.getAttendeeSerial(), details.getArguments().getParcelable("navigation").toString());

        // back on the leaderboard, its rebuilt list still takes the updates
        screen.activity.onBackPressed();
        // Lets the leaderboard fragment be rebuilt before its list is read.
        screen.settle();
        // Looked up again rather than reusing list, so the check runs on the rebuilt view.
        ListView rebuilt = (ListView) screen.activity.findViewById(android.R.id.list);
        ArrayList<GameLeader> update = new ArrayList<>(leaders.subList(0, 2));
        BusProvider.post(new OnLeaderboardUpdated(update));
        // Identity, not equality: the adapter must hold the very list posted on the bus.
        assertTrue(screen.waitFor(() -> ((GameLeaderboardAdapter) rebuilt.getAdapter()).getLeaders() == update));

        screen.open("/game_action?serial=barns").tap("Rules");
        Fragment rules = screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The rules fragment's view is a single TextView.
        assertEquals("Rules", ((TextView) rules.getView()).getText().toString());
    }

    @Test
    public void bottomBarFollowsTheSettings() throws Exception {
        screen = Screen.start().settle();
        // Requests the tabs; the wait below holds until the rodeo action is loaded.
        GameApi.getInstance().getTabs();
        assertTrue(screen.waitFor(() -> GameApi.getInstance().getGameActionByKey("rodeo") != null));
        String[][] items = { { "CONFIG_actions_enable_rules", "Rules" }, { "CONFIG_actions_show_scan_button_on_detail", "Enter code" },
                { "CONFIG_actions_enable_leaderboard", "Leaderboard" } };
        for (String[] item : items) {
            // Each pass turns off one bar setting with '0'. The points line is set to '0' only on
            // the first pass, when item is the same array as items[0].
            mEventDb.create().execute("INSERT INTO settings VALUES (?, '0'), ('CONFIG_actions_show_points_on_detail', ?)",
                    item[0], item == items[0] ? "0" : "1");
            screen.open("/game_action?serial=rodeo");
            List<String> bar = new ArrayList<>(Arrays.asList("Rules", "Enter code", "Leaderboard"));
            bar.remove(item[1]);
            // The bar must hold the other two buttons in order, missing only the one turned off.
            assertEquals(bar, texts((ViewGroup) screen.activity.findViewById(R.id.lin_bottom_bar)));
            // "20 points" appears on every pass but the first, where points were turned off.
            assertEquals(item != items[0], screen.texts().contains("20 points"));
        }
    }

    @Test
    public void tabActionsKeepHiddenActionsAndChildrenForLookup() throws Exception {
        // One visible action a, with an unlocked child a1 and a hidden child a2, and one hidden
        // action h with child h1.
        GameTabActions tab = new GameTabActions(new JSONObject("{key: 't', title: 'T', locked_picture_url: 'locked', actions: ["
                + "{key: 'a', picture_url: 'a.png', children: [{key: 'a1', unlocked: true, picture_url: 'a1.png'}, {key: 'a2', visible: false}]},"
                + "{key: 'h', visible: false, children: [{key: 'h1'}]}]}"));
        // Only visible top-level actions are listed.
        assertEquals(1, tab.getGameActions().size());
        GameAction action = tab.getGameActions().get(0);
        // The lookup holds all five keys, hidden actions and children included.
        assertEquals(new TreeSet<>(Arrays.asList("a", "a1", "a2", "h", "h1")), new TreeSet<>(tab.getAvailableActions().keySet()));
        // The lookup entry is the same object as the child in the action's list, not a copy.
        assertSame(action.getChildren().get(1), tab.getAvailableActions().get("a2"));
        // Action a is not unlocked, so it shows the tab's locked_picture_url instead of its own
        // a.png; the unlocked a1 keeps a1.png.
        assertEquals("locked", action.getPictureUrl());
        assertEquals("a1.png", tab.getAvailableActions().get("a1").getPictureUrl());

        // a tab restored from a parcel keeps its actions and its lookup
        Parcel parcel = Parcel.obtain();
        tab.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at what was written.
        parcel.setDataPosition(0);
        GameTabActions restored = GameTabActions.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, restored.getGameActions().size());
        assertEquals(tab.getAvailableActions().keySet(), restored.getAvailableActions().keySet());

        // A tab with no actions key gives empty lists.
        GameTabActions empty = new GameTabActions(new JSONObject("{key: 'e', title: 'E'}"));
        assertTrue(empty.getGameActions().isEmpty());
        assertTrue(empty.getAvailableActions().isEmpty());
    }

    /** Enters the code with the bottom bar's button; returns the answer shown, as an alert or a toast. */
    private String enterCode(String code) {
        // Opens the code dialog from the bottom bar.
        screen.tap("Enter code");
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        // Counted before the click so that a new toast can be told from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        Screen.findAll(entry.getWindow().getDecorView(), EditText.class, null).get(0).setText(code);
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a new alert replaces the entry dialog or a new toast shows; if both
        // happened, the toast's text is returned.
        assertTrue(screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != entry || ShadowToast.shownToastCount() > toasts));
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private MenuItem shareItem() {
        // Null when the toolbar's menu has no share item.
        return ((Toolbar) screen.activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_item_share);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Every child is cast to TextView, so a child of another kind would throw
        // ClassCastException.
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }
}
