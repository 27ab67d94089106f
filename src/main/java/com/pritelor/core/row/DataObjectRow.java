/*
 * A checkable list row that shows one DataObject's date, title, subtitle and favorite state. After
 * inflation, onFinishInflate looks up the child views once. setObj stores the object, and update
 * copies its fields into whichever children were found. One static click listener serves the
 * favorite button of every row: it walks up to the enclosing row, enqueues a favorite update and,
 * on success, runs update again so the icon matches the new state. The nested Factory inflates or
 * reuses a row for an adapter position and binds that position's item to it.
 */
package com.pritelor.core.row;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pritelor.core.AppError;
import com.pritelor.core.auth.ActionFavoriteUpdate;
import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.util.ViewUtil;
import com.pritelor.core.view.ThemedTextView;
import com.selbero.azimov.R;

public class DataObjectRow extends LinearLayout implements Checkable {
    /**
     * Click listener for favorite button
     */
    private static View.OnClickListener sFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DataObjectRow row = (DataObjectRow) ViewUtil.getParentWithClass(v, DataObjectRow.class);
            // A row with no bound object ignores the tap.
            if (row != null && row.mObj != null) {
                // favorite the item
                new ActionFavoriteUpdate(row.mObj, true, new AuthAction.IListener() {
                    @Override
                    public void complete(@NonNull AuthAction aAction, boolean success, @Nullable AppError error) {
                        // The callback re-reads mObj through update rather than flipping the icon
                        // locally, so the icon follows the object's own favorite flag.
                        if (success) {
                            row.update();
                        } else {
                            // The row must sit in a context that is an Activity, since the error
                            // display casts it to one.
                            AppError.showError((Activity) row.getContext(), error);
                        }
                    }
                }).enqueue();
            }
        }
    };

    private boolean mChecked;
    @Nullable
    private ThemedTextView mDate;
    @Nullable
    private ThemedTextView mName;
    @Nullable
    private ThemedTextView mSubtitle;
    @Nullable
    private ImageButton mFavoriteButton;

    @Nullable
    private DataObject mObj;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public DataObjectRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // Each lookup may leave its field null, and every later use is guarded, so a layout may
        // leave out any of these four children.
        mFavoriteButton = (ImageButton) ViewUtil.checkedViewById(this, R.id.favorite, ImageButton.class);
        if (mFavoriteButton != null) {
            mFavoriteButton.setOnClickListener(sFavoriteClickListener);
        }
        mDate = (ThemedTextView) ViewUtil.checkedViewById(this, R.id.date, ThemedTextView.class);
        mName = (ThemedTextView) ViewUtil.checkedViewById(this, R.id.name, ThemedTextView.class);
        mSubtitle = (ThemedTextView) ViewUtil.checkedViewById(this, R.id.subtitle, ThemedTextView.class);
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawable state is rebuilt only on a real change, so repeated calls with the same value
        // cost nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_checked
        // without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Set data object for row
     */
    public void setObj(@Nullable DataObject aObj) {
        // Setting null is allowed and blanks the row through update.
        mObj = aObj;
        update();
    }

    /**
     * Runs after every rebind and after a successful favorite update. With no object, all three
     * texts are cleared and the unfavorited icon is shown.
     */
    private void update() {
        if (mFavoriteButton != null) {
            mFavoriteButton.setImageResource(mObj != null && mObj.isFavorite() ?
                    R.drawable.btn_favorite_1 : R.drawable.btn_favorite_0);
        }
        if (mDate != null) {
            mDate.setText(mObj == null ? null : mObj.getStartTimeAndDateDisplay());
        }
        if (mName != null) {
            mName.setText(mObj == null ? null : mObj.getCellTitle());
        }
        if (mSubtitle != null) {
            mSubtitle.setText(mObj == null ? null : mObj.getCellSubtitle());
        }
    }

    // Factory
    public static class Factory implements IRowFactory {
        private final LayoutInflater mLayoutInflater;
        private final int mResId;

        public Factory(Context aContext, int aResId) {
            mLayoutInflater = LayoutInflater.from(aContext);
            mResId = aResId;
        }

        @Override
        public @NonNull
        View getRow(@NonNull BaseAdapter aAdapter, int aPos,
                    @Nullable View aConvertView, ViewGroup aParent) {
            // A recycled view is reused as it is. The adapter must only hand back rows built from
            // this factory's layout, whose root is a DataObjectRow, and its items must be
            // DataObjects, or the casts below fail.
            View cell = aConvertView;
            if (cell == null) {
                cell = mLayoutInflater.inflate(mResId, aParent, false);
            }
            ((DataObjectRow) cell).setObj((DataObject) aAdapter.getItem(aPos));
            return cell;
        }
    }
}
