package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher activity and reads what its screen shows. */
public final class Screen {
    public final MainActivity activity;

    private Screen(MainActivity activity) {
        this.activity = activity;
    }

    /** Launches MainActivity against the stand-in server and waits until the default tab shows. */
    public static Screen start() throws Exception {
        // The test server must be running before the activity makes its first requests.
        TestServer.ensure();
        // native graphics first set up on a worker thread (the app's image loader) can abort the JVM
        File picture = File.createTempFile("screen", ".png");
        // Only a valid PNG is needed here. Its one pixel does not matter.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(picture.getPath());
        Prefs.getInstance().put("attendee_id", 0); // a new start: the app's statics outlive a test
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screen screen = new Screen(controller.get());
        // Both checks are needed: the fragment list may be null before any fragment is added.
        screen.waitFor(() -> screen.activity.getSupportFragmentManager().getFragments() != null
                && !screen.activity.getSupportFragmentManager().getFragments().isEmpty());
        return screen;
    }

    public Screen open(String path) {
        Controller.sharedInstance().handleNav(new Nav(path));
        settle();
        return this;
    }

    /** Chooses a tab in the launcher's menu of tabs. */
    public Screen chooseTab(String title) {
        // The menu is rebuilt each time. Every item with the title is selected, and if none
        // matches nothing happens and no error is raised.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) activity.onOptionsItemSelected(menu.getItem(i));
        }
        return settle();
    }

    /** Taps the shown text: its grid or list row, else its button. */
    public Screen tap(String text) {
        // Layout comes first, because list and grid rows exist only after a layout pass.
        layout(activity.getWindow().getDecorView());
        List<TextView> views = findAll(activity.getWindow().getDecorView(), TextView.class, text);
        if (views.isEmpty()) throw new AssertionError(text + " not shown");
        View view = views.get(0);
        while (!(view.getParent() instanceof AdapterView) && !(view instanceof Button)) view = (View) view.getParent();
        if (view instanceof Button) {
            view.performClick();
        } else {
            AdapterView<?> parent = (AdapterView<?>) view.getParent();
            int position = parent.getPositionForView(view);
            parent.performItemClick(view, position, parent.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** Signs in as a user would, through My Profile's button and the sign-in dialog, and waits for the answer. */
    public Screen signIn(String user, String password) {
        // The login button is found by its label text, so this follows R.string.frag_login.
        chooseTab("My Profile").tap(activity.getString(R.string.frag_login));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In depth-first order, the first field is the user and the second the password.
        List<EditText> fields = findAll(dialog.getWindow().getDecorView(), EditText.class, null);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is done once the attendee id is set or another dialog has replaced this one. A
        // timeout is ignored, and signIn returns after about 10 s.
        waitFor(() -> AttendeeApi.getInstance().getAttendeeId() != 0 || ShadowAlertDialog.getLatestAlertDialog() != dialog);
        return settle();
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms make about 10 s. The condition is checked after each idle, so one
        // that already holds costs no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Once the flag is restored, each later sleep throws at once, so the remaining
                // rounds run without waiting.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Idles until the visible texts stop changing. */
    public Screen settle() {
        String previous = null;
        for (int i = 0; i < 40; i++) {
            // This condition turns true on its sixth call, giving about 5 sleeps of 50 ms, roughly
            // 250 ms, per round. A new object restarts the count.
            waitFor(new BooleanSupplier() {
                int rounds;

                @Override
                public boolean getAsBoolean() {
                    return ++rounds > 5;
                }
            });
            String now = text();
            // previous starts as null, so at least two rounds run. At most 40 rounds means roughly
            // 10 s.
            if (now.equals(previous)) break;
            previous = now;
        }
        return this;
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        layout(root);
        collect(root, out);
        // Texts of dialogs that are showing follow those of the activity's window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    public String text() {
        return String.join("\n", texts());
    }

    /** The first view of the type under the given one, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown views of the type under the root, only those with the text when one is given. */
    public static <T extends View> List<T> findAll(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        // When a text is given, the type must be a TextView, or the cast throws. isShown is false
        // under any hidden ancestor.
        if (root.isShown() && type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), type, text));
        }
        return found;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, so it is skipped entirely.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static void layout(View root) {
        // A fixed 480x800 layout keeps the texts stable and matches the bitmap in write.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Writes the visible texts and a PNG of the screen to the given files. */
    public void write(File texts, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(texts)) {
            // Texts are written one per line in UTF-8, ending with a newline.
            out.write((text() + "\n").getBytes("UTF-8"));
        }
    }
}
