/*
 * Span that draws and measures its text with one fixed Typeface; neither override calls super, so
 * the family name given to TypefaceSpan never decides the font.
 */
package com.selbero.azimov.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the given typeface.
 */
public class AzimovTypeFaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public AzimovTypeFaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(mTypeface);
    }
}
