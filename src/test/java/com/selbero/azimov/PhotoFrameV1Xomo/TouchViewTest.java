package com.selbero.azimov.PhotoFrameV1Xomo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selbero.azimov.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo under the overlay, cover-fit and centered, dragged, and merged into one bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchViewTest {

    private final TouchView mView = new TouchView(Controller.getInstance());

    /** Draws the view and gives the row of the merged bitmap where the photo's red top half ends. */
    private int redEnds() {
        mView.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        int y = 0;
        while (y < 600 && TouchView.merged.getPixel(400, y) == Color.RED) y++;
        return y;
    }

    private void touch(int action, float y) {
        mView.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 400, y, 0));
    }

    @Test
    public void photoCoversTheOverlayCenteredAndDrags() {
        Bitmap overlay = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        overlay.setPixel(10, 10, Color.GREEN);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The top half is red and the bottom blue, so the row where they meet gives the photo's
        // vertical offset.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 400; x++) photo.setPixel(x, y, Color.RED);
        // For the cover-fit, scale = max(800/400, 600/400) = 2, and y = (600 - 800) / 2 = -100, so
        // the halves meet at 200 * 2 - 100.
        mView.setOverlay(overlay);
        mView.setPhoto(photo);
        mView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 800, 600);

        // scale 2 (800x800) at y -100: the halves meet at row 300, the overlay stays on top
        assertEquals(300, redEnds());
        // The overlay is drawn over the photo, so its single green pixel survives the merge.
        assertEquals(Color.GREEN, TouchView.merged.getPixel(10, 10));
        assertEquals(800, TouchView.merged.getWidth());

        // A 50-pixel drag down moves the boundary from 300 to 350.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 150);
        assertEquals(350, redEnds());
        touch(MotionEvent.ACTION_UP, 150);
        // After the UP, a move with no new DOWN must not move the photo.
        touch(MotionEvent.ACTION_MOVE, 400);
        assertEquals(350, redEnds());
    }
}
