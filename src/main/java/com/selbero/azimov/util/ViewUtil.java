/*
 * Helpers that put text, themed drawables and themed colours on views, and show dialogs or toasts
 * from any thread. Themed names are resolved through Theme.DrawableBuilder and
 * Reflect.getResourceColor; where the list style or a colour lookup yields null, the view keeps
 * what it had. The message helpers do nothing for a null activity and hop to the UI thread with
 * Activity.runOnUiThread.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

public class ViewUtil {

    /**
     * ImageUtil.PopulateImageView lower-cases the constant's name into a drawable name, so GENERIC
     * looks up placeholder_generic.
     */
    public enum PLACEHOLDER_TYPE {
        GENERIC
    }

    /**
     * Applies the themed drawables "list_divider", "list_selector" and, if asked, "list_background".
     */
    public static void applyListStyle(Context context, ListView listView, boolean applySystemBackground) {
        Drawable divider = Theme.DrawableBuilder.with(context).name("list_divider").build();
        // When no themed drawable is built, the list keeps its current divider; the same holds for
        // the selector and background below.
        if (divider != null) {
            listView.setDivider(divider);
        }
        Drawable selector = Theme.DrawableBuilder.with(context).name("list_selector").build();
        if (selector != null) {
            listView.setSelector(selector);
        }
        if (applySystemBackground) {
            Drawable background = Theme.DrawableBuilder.with(context).name("list_background").build();
            if (background != null) {
                Reflect.setViewBackgroundDrawable(listView, background);
            }
        }
    }

    /**
     * Sets the text, or hides the view when there is none.
     */
    public static void setTvText(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text gives GONE, so the hidden view takes no layout space.
        textView.setVisibility(getVisibility(!TextUtils.isEmpty(text)));
    }

    /**
     * The colour of a "#rrggbb" or "#aarrggbb" text; defaultValue for anything else.
     */
    public static Integer parseHexaColor(String text, Integer defaultValue) {
        // Text without a leading # never reaches Color.parseColor, so colour names such as red
        // give defaultValue.
        if (text != null && text.startsWith("#")) {
            try {
                // Malformed hex such as #12345 makes parseColor throw IllegalArgumentException,
                // which is mapped to defaultValue.
                return Color.parseColor(text);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Shows HTML text with working links, or hides the view when there is none.
     */
    public static void setDescriptionText(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps.
            textView.setText(Html.fromHtml(text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void displayAlertMsgOnUI(final Activity activity, final String message) {
        if (activity != null) {
            // Dialogs have to be shown on the UI thread, so callers on worker threads go through
            // this post.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An OK button with a null listener just dismisses the dialog.
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }
    }

    public static void displayInfoMsgOnUI(final Activity activity, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void displayGenericAlertMsgOnUI(Activity activity) {
        if (activity != null) {
            // Reuses the alert path with the app's generic error string.
            displayAlertMsgOnUI(activity, activity.getString(R.string.azmodel_generic_error));
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden views collapse in their layout.
     */
    public static int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * A section header: the title over the themed drawable prefix + "section_header_bg" + suffix,
     * in the colour prefix + "section_header_textColor" + suffix.
     */
    public static class MakeSectionHeaderItem {

        private Context mContext;

        private String mTitle;

        /**
         * Empty by default, so without prefix or suffix the names are plain section_header_bg and
         * section_header_textColor.
         */
        private String mPrefix = "";

        private String mSuffix = "";

        public static MakeSectionHeaderItem with(Context context, String title) {
            MakeSectionHeaderItem result = new MakeSectionHeaderItem();
            result.mContext = context;
            result.mTitle = title;
            return result;
        }

        public MakeSectionHeaderItem prefix(String prefix) {
            mPrefix = prefix;
            return this;
        }

        public MakeSectionHeaderItem suffix(String suffix) {
            mSuffix = suffix;
            return this;
        }

        /**
         * Builds a new TextView on every call; nothing is cached between calls.
         */
        public View getView() {
            TextView header = new TextView(mContext);
            header.setText(mTitle);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            // Gives 8 dp vertical and 16 dp horizontal padding; at density 2 that is 16 and 32
            // pixels.
            int padding = Util.dpToPixel(8);
            header.setPadding(2 * padding, padding, 2 * padding, padding);
            // With prefix "dark_" and suffix "_2" the drawable looked up is
            // dark_section_header_bg_2.
            Reflect.setViewBackgroundDrawable(header,
                    Theme.DrawableBuilder.with(mContext).name(mPrefix + "section_header_bg" + mSuffix).build());
            // Without a themed colour the TextView keeps its default text colour.
            Integer color = Reflect.getResourceColor(mContext, mPrefix + "section_header_textColor" + mSuffix);
            if (color != null) {
                header.setTextColor(color);
            }
            return header;
        }
    }
}
