/*
 * Binds category rows from a cursor for a filter list, using a caller-owned set of selected
 * category serials. A row whose child-serial list is empty is a leaf and shows a checkmark,
 * selected when its serial is in the set. A row with children shows an arrow when none of them is
 * selected. Otherwise it shows a badge with the number of selected children, or the "all" string
 * when every child is selected. The set is read on every bind, so changes show up when rows are
 * rebound.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

public class CategoryFilterAdapter extends RowAdapter {

    /**
     * The constructor replaces this empty set with the caller's set reference, so the caller's
     * later additions and removals are what `bindView` and `isSelected` see.
     */
    private Set<Long> mSelectedFilterCategories = new HashSet<Long>();

    private String mType;

    /**
     * A null cursor is handed to `RowAdapter`, and `type` is kept for tagging each new row.
     */
    public CategoryFilterAdapter(Context context, String type, View.OnClickListener expandClickListener, Set<Long> selectedFilterCategories) {
        super(context, null, expandClickListener);
        this.mType = type;
        this.mSelectedFilterCategories = selectedFilterCategories;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_1or2lines_checkable;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // The type goes under a keyed tag, separate from the serial that `bindView` stores in the
        // default tag.
        view.setTag(R.id.tag_category_type, this.mType);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final ImageView thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
        final TextView categoryNameTV = (TextView) view.findViewById(R.id.title);
        final ImageButton checkmarkBtn = (ImageButton) view.findViewById(R.id.checkmark);
        final TextView selectionView = (TextView) view.findViewById(R.id.selection);
        final View arrowView = view.findViewById(R.id.arrow);


        // Cursor columns are read by position: 0 serial, 2 name, 3 icon, 5 comma-separated child
        // serials, 6 colour string.
        long serial = cursor.getLong(0);
        String name = cursor.getString(2);
        String icon = cursor.getString(3);
        String childrenSerialsCsv = cursor.getString(5);
        Set<Long> childrenSerials = new HashSet<Long>();
        // An empty string or "0" means no children. Otherwise "12,15" becomes {12, 15}, and any
        // non-numeric entry makes `Long.parseLong` throw.
        if (!TextUtils.isEmpty(childrenSerialsCsv) && !childrenSerialsCsv.equals("0")) {
            String[] childSerialArray = TextUtils.split(childrenSerialsCsv, ",");
            for (String childSerial : childSerialArray) {
                childrenSerials.add(Long.parseLong(childSerial));
            }
        }
        String leftImageUrl = cursor.getString(6);

        view.setTag(serial);

        //setting the background image
        Integer color = ViewUtil.parseHexaColor(leftImageUrl, null);
        // The thumbnail is shown as a solid colour only when column 6 parses as a hex colour;
        // otherwise it is removed from the layout.
        if (color != null) {
            populateBackgroundView(thumbnailIV, new ColorDrawable(color));
            thumbnailIV.setVisibility(View.VISIBLE);
        } else {
            thumbnailIV.setVisibility(View.GONE);
        }

        //Setting the text view
        categoryNameTV.setText(name);

        // Counts how many of this row's children are selected. With children {12, 15, 18} and a
        // selection of {15, 18, 40}, the intersection is {15, 18} and the badge reads "2".
        Set<Long> childrenSelected = Util.intersection(mSelectedFilterCategories, childrenSerials);
        int nbChildrenSelected = childrenSelected.size();
        // Leaf category: only the checkmark is shown, reflecting this row's own selection.
        if (childrenSerials.isEmpty()) {
            //set checkmark selector
            checkmarkBtn.setImageDrawable(Theme.getDrawableSelector(context, R.drawable.btn_checkmark));
            checkmarkBtn.setSelected(isSelected(serial));

            //show checkmark button
            checkmarkBtn.setVisibility(View.VISIBLE);

            //hide selection & arrow views
            selectionView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else {
            if (nbChildrenSelected == 0) {
                selectionView.setVisibility(View.GONE);

                //set arrow
                arrowView.setVisibility(View.VISIBLE);
            } else {
                String nbChildrenSelectedText;
                // When every child is selected, the count is replaced by the localized "all" text.
                // For example, 3 of 3 shows that text rather than "3".
                if (childrenSerials.size() == nbChildrenSelected) {
                    nbChildrenSelectedText = context.getString(R.string.all); //text to show when all categories are checked
                } else {
                    nbChildrenSelectedText = Integer.toString(nbChildrenSelected);
                }
                int textColor =  Theme.GetColor.with(context).res(R.color.filters_selection_textColor).getColor();
                Drawable background = Theme.DrawableBuilder.with(context).res(R.drawable.filters_selection_bg).build();
                //set selection view
                selectionView.setText(nbChildrenSelectedText);
                selectionView.setTextColor(textColor);
                Reflect.setViewBackgroundDrawable(selectionView, background);

                //hide arrow
                arrowView.setVisibility(View.GONE);

                //show selection
                selectionView.setVisibility(View.VISIBLE);
            }
            //hide checkmark
            checkmarkBtn.setVisibility(View.GONE);
        }
    }

    protected boolean isSelected(long serial) {
        // `serial` is autoboxed to Long, which matches the set's element type.
        return mSelectedFilterCategories.contains(serial);
    }
}
