/*
 * Loads up to four custom typefaces (regular, bold, italic, bold-italic) once from the app's
 * "fonts" asset folder into a lazily created singleton, and applies them to text. The TextView
 * methods pick the typeface that matches a Typeface style constant and mark each styled view with
 * a tag so later calls skip it. The group methods walk a view tree recursively, and the span
 * methods wrap a whole CharSequence in the matching typeface.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTypeFaceSpan;

import java.io.File;

public class CustomFont {
    private static final String TAG = CustomFont.class.getName();
    /**
     * Each of the four fonts stays null when its file is absent or loading fails; every apply
     * method checks for null, so a missing font leaves the view's typeface unchanged.
     */
    public  Typeface CUSTOM_FONT = null;
    public   Typeface CUSTOM_FONT_BOLD = null;
    public  Typeface CUSTOM_FONT_ITALIC = null;
    public  Typeface CUSTOM_FONT_BOLD_ITALIC = null;

    /**
     * Stored under R.id.tag_custom_font_applied and compared with != by reference, so only a tag
     * set from this same interned literal counts as already applied.
     */
    private final String CUSTOM_FONT_APPLIED="CUSTOM_FONT_APPLIED";


    /**
     * Built on the first getInstance call; the context of any later call is ignored.
     */
    private static CustomFont sFont = null;

    /**
     * get instance of customfont
     * @param context
     * @return instance of custom font
     */
    public static synchronized CustomFont getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot build two instances and
        // load the fonts twice.
        if (sFont == null) {
            sFont = new CustomFont(context);
        }
        return sFont;
    }
    /**
     * CustomFont constructor
     *
     * @param context
     */
    private CustomFont(Context context) {
        //customize screens
        try{
        AssetManager am = context.getAssets();
        if (am != null) {
            // Only the four exact, case-sensitive names below are matched; any other file in the
            // folder is ignored.
            String[] files = am.list("fonts");
            for (String file : files) {
                if (file.equals("normal.ttf")) {
                    this.CUSTOM_FONT = Typeface.createFromAsset(am,
                            "fonts" + File.separator + "normal.ttf");
                } else {
                    if (file.equals("bold.ttf")) {
                        this.CUSTOM_FONT_BOLD = Typeface.createFromAsset(am,
                                "fonts" + File.separator + "bold.ttf");
                    } else {
                        if (file.equals("italic.ttf")) {
                            this.CUSTOM_FONT_ITALIC = Typeface.createFromAsset(
                                    am, "fonts" + File.separator
                                            + "italic.ttf");
                        }else{
                            if (file.equals("bolditalic.ttf")) {
                                this.CUSTOM_FONT_BOLD_ITALIC = Typeface.createFromAsset(
                                        am, "fonts" + File.separator
                                                + "bolditalic.ttf");
                            }

                        }
                    }
                }
            }

        }
        }catch(Exception e){
            // Any exception ends loading: fonts read before it keep their values and the rest stay
            // null.
            Log.e(TAG, "CustomFont", e);

        }
    }

    /**
     * apply given font to textview without changing font style
     * @param textView
     */
    public void applyfont(TextView textView) {
        if (textView != null && !textView.isInEditMode()) {
            // Already-tagged views are skipped, so walking the same tree twice does not redo the
            // typeface, spacing or flags.
            if (textView.getTag(R.id.tag_custom_font_applied)!= CUSTOM_FONT_APPLIED) {
                Typeface originalTp = textView.getTypeface();
                // Keeps the view's current style, e.g. a bold typeface reports Typeface.BOLD and
                // gets the custom bold font.
                if (originalTp != null) {
                    int style = originalTp.getStyle();
                    applyfont(textView, style);
                } else {
                    // A view with no typeface yet gets the regular font.
                    if (CUSTOM_FONT != null) {
                        textView.setTypeface(CUSTOM_FONT);
                        textView.setTag(R.id.tag_custom_font_applied,CUSTOM_FONT_APPLIED);
                    }
                }

                    // Runs even when no custom font was set; line spacing is set, not added, so
                    // repeating it on a later call gives the same result.
                    textView.setLineSpacing(Theme.GetDimension.with(textView.getContext())
                            .res(R.dimen.line_space_extra)
                            .getDimensionFloat(), 1);

                // OR-ing keeps the existing paint flags and only adds subpixel text.
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    /**
     * apply given font style to textview
     * @param textView textview object to apply custom font
     * @param style  Typeface font style
     */
    public void applyfont(TextView textView, int style) {
        applyfont(textView,style,false);
    }


    public void applyfont(TextView textView, int style,boolean isForceApply) {
        // isForceApply bypasses the tag check so an already-styled view can be switched to another
        // style.
        if (textView!= null && (isForceApply || textView.getTag(R.id.tag_custom_font_applied)!= CUSTOM_FONT_APPLIED)) {
            // The tag is set only when a font was actually applied, so a view whose style has no
            // loaded font stays eligible for later calls.
            switch (style) {
                case Typeface.BOLD:
                    if (CUSTOM_FONT_BOLD != null) {
                        textView.setTypeface(CUSTOM_FONT_BOLD);
                        textView.setTag(R.id.tag_custom_font_applied,CUSTOM_FONT_APPLIED);
                    }
                    break;
                case Typeface.ITALIC:
                    if (CUSTOM_FONT_ITALIC != null) {
                        textView.setTypeface(CUSTOM_FONT_ITALIC);
                        textView.setTag(R.id.tag_custom_font_applied,CUSTOM_FONT_APPLIED);
                    }
                    break;
                case Typeface.BOLD_ITALIC:
                    if (CUSTOM_FONT_BOLD_ITALIC != null) {
                        textView.setTypeface(CUSTOM_FONT_BOLD_ITALIC);
                        textView.setTag(R.id.tag_custom_font_applied,CUSTOM_FONT_APPLIED);
                    }
                    break;
                // NORMAL and any value other than BOLD, ITALIC or BOLD_ITALIC fall through to the
                // regular font.
                default:
                    if (CUSTOM_FONT != null) {
                        textView.setTypeface(CUSTOM_FONT);
                        textView.setTag(R.id.tag_custom_font_applied,CUSTOM_FONT_APPLIED);
                    }
                    break;
            }
        }
    }

    /**
     * apply font for all textview object on this view
     * @param view the object to apply Custom Font
     */
    public void applyGroupFont(View view){
        if(view!=null) {
            if (view instanceof TextView) {
                applyfont((TextView) view);
            } else if (view instanceof ViewGroup) {
                int totalChildren = ((ViewGroup) view).getChildCount();
                for (int i=0;i<totalChildren;i++){
                    View childView = ((ViewGroup) view).getChildAt(i);
                    // AdapterView subtrees are not visited, so their item views are left unchanged
                    // here.
                    if (!(childView instanceof AdapterView)) {
                        applyGroupFont(childView);
                    }
                }
            }
        }
    }

    /**
     * apply given font style for all textview object on this view
     * @param view the object to apply Custom Font
     * @param style  Typeface font style
     */
    public void applyGroupFont(View view, int style){
        if(view!=null) {
            if (view instanceof TextView) {
                // Goes through the non-forced overload, so TextViews already tagged keep their
                // font.
                applyfont((TextView) view, style);
            } else if (view instanceof ViewGroup) {

                int totalChildren = ((ViewGroup) view).getChildCount();
                for (int i=0;i<totalChildren;i++){
                    View childView = ((ViewGroup) view).getChildAt(i);
                    if (!(childView instanceof AdapterView)) {
                        applyGroupFont(childView, style);
                    }
                }

            }
        }
    }


    /**
     * Applies the font to the WHOLE string passed in.  For specific parts of text, use
     * that spannables method.
     *
     * @param stringToApply The string to apply the font to.
     * @param fontStyle The font style to apply.
     * @return The spannable/styled string.
     */
    public SpannableStringBuilder applyFont(CharSequence stringToApply, int fontStyle) {
        SpannableStringBuilder span = new SpannableStringBuilder(stringToApply);

        Typeface tp = getTypeface(fontStyle);
        // With no loaded font for this style, the text comes back unstyled.
        if ( tp != null ) {
            // The span covers the full text; SPAN_EXCLUSIVE_INCLUSIVE means text later appended at
            // the end takes the font, while text inserted at the start does not.
            span.setSpan(new AzimovTypeFaceSpan("", tp), 0, stringToApply.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return span;
    }

    /**
     * Gets an available typeface, since we do not have the Typeface reference.
     * @param textStyle
     * @return the typeface instnace stored, null if none found.
     */
    @Nullable
    public Typeface getTypeface(int textStyle) {
        Typeface textTypeface = null;

        // Uses the same mapping as applyfont: BOLD, ITALIC and BOLD_ITALIC select their fonts, and
        // every other value returns the regular font, which may be null.
        switch (textStyle) {
            case Typeface.BOLD:
                textTypeface = CUSTOM_FONT_BOLD;
                break;
            case Typeface.ITALIC:
                textTypeface = CUSTOM_FONT_ITALIC;
                break;
            case Typeface.BOLD_ITALIC:
                textTypeface = CUSTOM_FONT_BOLD_ITALIC;
                break;
            default:
                textTypeface = CUSTOM_FONT;
                break;
        }

       return textTypeface;
    }
}
