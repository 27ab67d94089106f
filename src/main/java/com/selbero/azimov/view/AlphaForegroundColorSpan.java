package com.selbero.azimov.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A text colour whose opacity can change.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    /**
     * @param alpha from 0 (invisible) to 1 (the colour as given)
     */
    public void setAlpha(float alpha) {
        // The change only shows once the text is drawn again.
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        int color = getForegroundColor();
        // The colour's own alpha is scaled, so a partly transparent colour never gets more opaque:
        // alpha 200 at 0.5 draws at 100.
        textPaint.setColor(Color.argb((int) (mAlpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
