/*
 * Draws a photo beneath an overlay bitmap and lets the user drag the photo with one finger and
 * resize it with a pinch. The overlay sets the working coordinate space: `setOverlay` creates the
 * static `merged` bitmap at the overlay's size, along with the canvas that draws into it.
 * `setOverlay` must run before the first draw with a photo set. Each draw clears `merged`, paints
 * the scaled photo at (posX, posY), paints the overlay on top, and stretches the result to the
 * view. Both setters re-centre the photo once both bitmaps are present.
 */
package com.selbero.azimov.PhotoFrameV1Xomo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A view which allows a user to position and scale a photo beneath an overlay image
 */
public class TouchView extends View {
    /**
     * Multiplier from photo pixels to overlay pixels. `center` resets it so the photo covers the
     * overlay, and each pinch step multiplies it.
     */
    private float scaleFactor = 1.f;
    private ScaleGestureDetector scaleDetector;
    private Bitmap overlay;
    private Bitmap photo;
    /**
     * posX/posY are the photo's top-left in overlay pixels. downX/downY and oldX/oldY record the
     * finger and the photo position at press time, so a drag moves the photo by the finger's
     * offset from the press.
     */
    private float downX, downY, posX, posY, oldX, oldY;
    private boolean actionDown = false;

    // used for final image
    private Canvas mergedCanvas;
    /**
     * Static, so one composite is shared by every instance, and each `setOverlay` call replaces
     * it.
     */
    public static Bitmap merged;

    public TouchView(Context context) {

        super(context, null, 0);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setOverlay(Bitmap overlay) {


        this.overlay = overlay;
        // Same size and pixel config as the overlay, so drawing the overlay at 0,0 covers the
        // composite exactly.
        this.merged = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), overlay.getConfig());
        this.mergedCanvas = new Canvas(merged);
        center();

        this.postInvalidate();
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        center();
        this.postInvalidate();
    }

    public void center() {
        // Does nothing until both bitmaps are set, so whichever setter runs second does the
        // centring.
        if (overlay != null && photo != null) {
            float photoWidth = photo.getWidth();
            float photoHeight = photo.getHeight();
            float overlayWidth = overlay.getWidth();
            float overlayHeight = overlay.getHeight();

            float scaleFactor1 = overlayWidth / photoWidth;
            float scaleFactor2 = overlayHeight / photoHeight;
            // Takes the larger ratio so the photo covers the overlay in both directions, cropping
            // rather than leaving gaps. With an 800x600 overlay and a 400x400 photo, the ratios
            // are 2 and 1.5, so 2 is chosen. The photo becomes 800x800 with posX 0 and posY
            // (600-800)/2 = -100, overhanging by 100 at top and bottom.
            this.scaleFactor = (scaleFactor1 < scaleFactor2) ? scaleFactor2 : scaleFactor1;

            this.posX = (overlayWidth - (this.scaleFactor * photoWidth)) / 2;
            this.posY = (overlayHeight - (this.scaleFactor * photoHeight)) / 2;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);
        // Dragging is ignored while a pinch is running, so the two gestures never move the photo
        // together.
        if (!scaleDetector.isInProgress()) {

            final int action = ev.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    this.downX = ev.getX();
                    this.downY = ev.getY();
                    this.oldX = this.posX;
                    this.oldY = this.posY;
                    this.actionDown = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.actionDown) {
                        this.posX = this.oldX + ev.getX() - this.downX;
                        this.posY = this.oldY + ev.getY() - this.downY;
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the drag. Moves after a pinch are then ignored until a
                // fresh ACTION_DOWN sets a new anchor.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {
                    this.actionDown = false;
                    break;
                }
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (overlay != null && photo != null) {

            float scaleFactor = this.scaleFactor;
            float posX = this.posX, posY = this.posY;
            float photoWidth = photo.getWidth(), photoHeight = photo.getHeight();

            Rect photoRect = new Rect(0, 0, (int) photoWidth, (int) photoHeight);
            // Destination is the photo's size times the scale, offset by the position, with every
            // edge truncated to int.
            Rect drawRect = new Rect((int) posX, (int) posY, (int) (photoWidth * scaleFactor + posX), (int) (photoHeight * scaleFactor + posY));

            // Clearing first keeps the previous frame's photo from showing where the moved photo
            // no longer covers.
            mergedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mergedCanvas.drawBitmap(photo, photoRect, drawRect, null);
            mergedCanvas.drawBitmap(overlay, 0, 0, null);

            Rect mergedRect = new Rect(0,0, mergedCanvas.getWidth(),mergedCanvas.getHeight());
            Rect returnRect = new Rect(0,0, this.getWidth(),this.getHeight());
            // The composite is stretched to the view's bounds whatever its aspect ratio.
            canvas.drawBitmap(merged, mergedRect, returnRect, null);

        }
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates multiplicatively and the position is not adjusted, so the photo
            // grows or shrinks about its top-left corner. For example, 2.0 followed by a 0.5 pinch
            // step gives 1.0.
            scaleFactor *= detector.getScaleFactor();
            invalidate();
            return true;
        }
    }

}
