/*
 * Robolectric tests of the Music tab, each with a fresh MusicServer and BaseApp. They cover
 * searching by the image and by Enter, an empty query, paging when scrolling to the end, switching
 * between server 1 and server 2, and the option dialog of a result. Requests are counted by the
 * progress dialogs each one shows, and rows are read back through their TextView ids.
 */
package com.welvatro.threepm.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.lib.common.dialog.E_DialogElement;
import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.R;
import com.welvatro.threepm.TestSupport;
import com.welvatro.threepm.music.MusicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private MusicServer server;
    private BaseApp app;
    private ListView list;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null);
        app = TestSupport.startApp();
        list = (ListView) app.findViewById(R.id.music_list_result);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void searchImageListsTheServersResults() {
        // The mixed-case query still finds the Silent Track titles.
        TestSupport.search(app, "silent TRACK");

        // The first dialog shown is the search's progress dialog, and it is already dismissed once
        // the rows exist.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.search_label_searching), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        // Ten rows make up one full first page.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Silent Track 01", ((TextView) row.findViewById(R.id.music_item_title)).getText().toString());
        assertEquals("32 kbps", ((TextView) row.findViewById(R.id.music_item_quality)).getText().toString());
        // The length is matched by its form, minutes:seconds.tenth, and not by an exact value.
        assertTrue(((TextView) row.findViewById(R.id.music_item_length)).getText().toString().matches("0:00\\.\\d"));
    }

    @Test
    public void enterWithNoMatchShowsNoResults() {
        EditText box = (EditText) app.findViewById(R.id.music_search_box);
        box.setText("nothing like this");

        // Enter in the box starts the same search as the image.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());
        // With no results the adapter is never set.
        assertNull(list.getAdapter());
    }

    @Test
    public void emptyQuerySendsNothing() {
        ((EditText) app.findViewById(R.id.music_search_box)).setText("   ");

        // A whitespace-only query counts as empty, so no progress dialog appears and no request is
        // made.
        app.findViewById(R.id.music_search).performClick();

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilAShortOne() {
        TestSupport.search(app, "silent track");

        // Selecting the last of ten rows reaches the end and loads the next page. That page has
        // two items, making twelve in all.
        list.setSelection(9);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);

        assertEquals("Silent Track 01", ((MusicItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Silent Track 12", ((MusicItem) list.getAdapter().getItem(11)).getTitle());
        // Each request shows a progress dialog, so the number of shown dialogs counts the requests
        // made.
        int requests = ShadowDialog.getShownDialogs().size();
        list.setSelection(0);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        // Reaching the end again after the short page must not request more, so the dialog count
        // stays the same.
        list.setSelection(11);
        TestSupport.waitFor(() -> list.getLastVisiblePosition() == 11);
        assertEquals(requests, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serverTwoSwapsTheColoursAndIsRemembered() {
        View server1 = app.findViewById(R.id.music_server_1);
        View server2 = app.findViewById(R.id.music_server_2);
        // on is the colour of the selected server button and off the colour of the other one.
        int on = app.getResources().getColor(R.color.color_3pm);
        int off = app.getResources().getColor(R.color.color_server_off);
        assertEquals(on, ((ColorDrawable) server1.getBackground()).getColor());

        server2.performClick();

        assertEquals(off, ((ColorDrawable) server1.getBackground()).getColor());
        assertEquals(on, ((ColorDrawable) server2.getBackground()).getColor());
        // With server 2 selected, the first result is mfm1 from that server's catalogue.
        assertEquals("mfm1", ((MusicItem) TestSupport.search(app, "quiet").getAdapter().getItem(0)).getId());
        // A new start keeps server 2 selected, so the choice is stored beyond the activity.
        BaseApp restarted = TestSupport.startApp();
        assertEquals(on, ((ColorDrawable) restarted.findViewById(R.id.music_server_2).getBackground()).getColor());
    }

    @Test
    public void tappingAResultOpensItsDialog() {
        TestSupport.search(app, "quiet");

        list.performItemClick(list.getChildAt(0), 0, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Adapter options = ((ListView) dialog.findViewById(R.id.dialog_modal_list)).getAdapter();
        // There are three options, in the order download, preview, file chooser.
        assertEquals(3, options.getCount());
        assertEquals(app.getString(R.string.dialog_download), ((E_DialogElement) options.getItem(0)).getTitle());
        assertEquals(app.getString(R.string.dialog_preview), ((E_DialogElement) options.getItem(1)).getTitle());
        assertEquals(app.getString(R.string.dialog_filechooser), ((E_DialogElement) options.getItem(2)).getTitle());
    }
}
