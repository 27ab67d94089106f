package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.pojo.Nav;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        TestServer.ensure();
        // native graphics first set up on a worker thread (the app's image loader) can abort the JVM
        File picture = File.createTempFile("screen", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(picture.getPath());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screen screen = new Screen(controller.get());
        screen.waitFor(() -> screen.activity.getSupportFragmentManager().getFragments() != null
                && !screen.activity.getSupportFragmentManager().getFragments().isEmpty());
        return screen;
    }

    public Screen open(String path) {
        Controller.sharedInstance().handleNav(new Nav(path));
        settle();
        return this;
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Idles until the visible texts stop changing. */
    public Screen settle() {
        String previous = null;
        for (int i = 0; i < 40; i++) {
            waitFor(new BooleanSupplier() {
                int rounds;

                @Override
                public boolean getAsBoolean() {
                    return ++rounds > 5;
                }
            });
            String now = text();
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

    private static void collect(View v, List<String> out) {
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
            out.write((text() + "\n").getBytes("UTF-8"));
        }
    }
}
