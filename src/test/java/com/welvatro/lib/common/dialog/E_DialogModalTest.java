/*
 * Checks that E_DialogModal.show lists the added elements in the main list and the passed extras
 * in a second list. It also checks that clicks on either list reach the one listener with the
 * source as the AdapterView's tag, and that dismiss hides the dialog.
 */
package com.welvatro.lib.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class E_DialogModalTest {

    /**
     * Builds the row for a position through the adapter, as the list itself would, and reads the
     * text of its title view.
     */
    private static String title(ListView list, int position) {
        TextView row = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.dialog_element_title);
        return row.getText().toString();
    }

    @Test
    public void showWithExtrasListsBothAndHandsTheSourceOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        E_DialogModal modal = new E_DialogModal(activity);
        modal.addElement(new E_DialogElement(0, "Download", null));
        modal.addElement(new E_DialogElement(1, "Preview", null));
        Object source = new Object();
        List<Object> clickedTags = new ArrayList<>();
        List<Integer> clickedIds = new ArrayList<>();
        // Records the parent's tag and the clicked element's id, so the test can check which list
        // and which row each click came from.
        AdapterView.OnItemClickListener onClick = (parent, view, position, id) -> {
            clickedTags.add(parent.getTag());
            clickedIds.add(((E_DialogElement) parent.getItemAtPosition(position)).getId());
        };

        // Extras come only through this argument and are never added with addElement.
        modal.show(source, onClick, Arrays.asList(new E_DialogElement(7, "Share", null)));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modal_list);
        ListView extra = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modal_list_extra);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Preview", title(list, 1));
        assertEquals(1, extra.getAdapter().getCount());
        assertEquals("Share", title(extra, 0));
        // A null view still makes performItemClick call the listener with the given position. The
        // id argument of 0 is not used by the listener.
        list.performItemClick(null, 1, 0);
        extra.performItemClick(null, 0, 0);
        // Both lists carry the same source as their tag, which is how the listener learns which
        // object the dialog was opened for.
        assertEquals(Arrays.asList(source, source), clickedTags);
        // Preview has id 1 at position 1 of the main list. Share has id 7 at position 0 of the
        // extras.
        assertEquals(Arrays.asList(1, 7), clickedIds);

        modal.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
