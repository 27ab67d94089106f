/*
 * Fills the event_category table with two top categories, one of them with two children, points a
 * CategoryFilterAdapter at a cursor over that table, and reads back the views it builds for each
 * row. The row helper folds a row's checkmark, selection text and arrow into one short string. The
 * test then adds serials to the same Set it handed to the constructor and checks the rows again,
 * so the assertions pass only if the adapter consults that set each time it builds a view.
 */
package com.selbero.azimov.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.Controller;
import com.selbero.azimov.EventDb;
import com.selbero.azimov.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Filter rows over a category cursor of the event database. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFilterAdapterTest {

    @Rule
    public EventDb mEventDb = new EventDb();

    private CategoryFilterAdapter mAdapter;

    /** Which of checkmark, selection and arrow a row shows, with the selection text and the checkmark state. */
    private String row(int position) {
        // With a null convertView the adapter builds a fresh row on every call, so nothing from an
        // earlier call to the same position carries over into this reading.
        View row = mAdapter.getView(position, null, new FrameLayout(Controller.getInstance()));
        TextView selection = row.findViewById(R.id.selection);
        View checkmark = row.findViewById(R.id.checkmark);
        // For example, a visible, selected checkmark with the selection and arrow hidden gives
        // "checked", and a row showing only its arrow gives ">".
        return (checkmark.getVisibility() == View.VISIBLE ? "check" + (checkmark.isSelected() ? "ed" : "") : "")
                + (selection.getVisibility() == View.VISIBLE ? selection.getText() : "")
                + (row.findViewById(R.id.arrow).getVisibility() == View.VISIBLE ? ">" : "");
    }

    @Test
    public void rowStatesFollowTheSharedSelection() throws Exception {
        SqliteDB db = mEventDb.create();
        // Rodeo (1) is the parent of Barrels (2) and Wagons (3); Music (4) has the colour text
        // 'none', which the thumbnail check below relies on.
        db.execute("INSERT INTO event_category (serial, name, parent_ref, background_color) VALUES "
                + "(1, 'Rodeo', 0, '#B03A2E'), (2, 'Barrels', 1, NULL), (3, 'Wagons', 1, NULL), (4, 'Music', 0, 'none')");
        Context context = Controller.getInstance();
        Set<Long> selected = new HashSet<Long>();
        mAdapter = new CategoryFilterAdapter(context, "event_category", null, selected);
        // The sixth column is the comma-separated list of each category's child serials, "2,3" for
        // Rodeo and NULL for the other three; the fifth is a constant 0.
        mAdapter.changeCursor(db.query("SELECT c.serial AS _id, c.parent_ref, c.name, c.picture_url, 0, "
                + "(SELECT group_concat(k.serial) FROM event_category k WHERE k.parent_ref = c.serial), c.background_color "
                + "FROM event_category c ORDER BY c.serial"));

        View rodeo = mAdapter.getView(0, null, new FrameLayout(context));
        assertEquals("Rodeo", ((TextView) rodeo.findViewById(R.id.title)).getText().toString());
        // The row's plain tag holds the category serial as a Long, and a second keyed tag holds
        // the table name passed to the constructor.
        assertEquals(1L, rodeo.getTag());
        assertEquals("event_category", rodeo.getTag(R.id.tag_category_type));
        // '#B03A2E' comes back as a fully opaque colour, so the alpha byte is FF.
        assertEquals(0xFFB03A2E, ((ColorDrawable) rodeo.findViewById(R.id.thumbnail).getBackground()).getColor());
        // Row 3 is Music, whose colour is 'none', and it gets no thumbnail at all.
        assertEquals(View.GONE, mAdapter.getView(3, null, new FrameLayout(context)).findViewById(R.id.thumbnail).getVisibility());

        // With nothing selected, Rodeo shows only its arrow and its child Barrels shows an
        // unticked checkmark; once Barrels is chosen, Rodeo shows the count "1", and with both
        // children chosen it shows "All".
        assertEquals(">", row(0));
        assertEquals("check", row(1));
        selected.add(2L);
        assertEquals("1", row(0));
        assertEquals("checked", row(1));
        assertEquals("check", row(2));
        selected.add(3L);
        assertEquals("All", row(0));
    }
}
