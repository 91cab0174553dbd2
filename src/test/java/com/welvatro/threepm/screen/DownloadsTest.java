/*
 * Tests the Downloads tab against rows written with DownloadsBDDHelper into BDD_3PM. Refresh reads
 * new rows into the list, clear empties both the list and the table, and tapping a row opens its
 * file with an audio app.
 */
package com.welvatro.threepm.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.R;
import com.welvatro.threepm.TestSupport;
import com.welvatro.threepm.data.DownloadsBDDHelper;
import com.welvatro.threepm.music.MusicItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Writes a downloaded-music row straight into the database with no actual download. The length
     * is fixed, and the path is built from the title.
     */
    private static void record(BaseApp app, String title, String quality) {
        MusicItem m = new MusicItem();
        m.setTitle(title);
        m.setQuality(quality);
        m.setLength("0:00.3");
        m.setPath("/music/" + title + ".mp3");
        new DownloadsBDDHelper(app, "BDD_3PM").insert(m);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRefreshesAndClearsTheDownloads() {
        BaseApp app = TestSupport.startApp();
        ListView list = (ListView) app.findViewById(R.id.music_downloaded_list);
        // The list starts empty. Rows written after start-up appear only after a refresh.
        assertEquals(0, list.getAdapter().getCount());
        record(app, "Quiet Room", "32 kbps");
        // A null quality is stored to check how the row shows a missing value.
        record(app, "No Quality", null);

        app.findViewById(R.id.music_downloaded_button_refresh_list).performClick();

        // Refresh shows the updating toast as well as reloading the list.
        assertEquals(app.getString(R.string.download_music_message_updating), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quiet Room", text(row, R.id.music_item_title));
        assertEquals("32 kbps", text(row, R.id.music_item_quality));
        assertEquals("0:00.3", text(row, R.id.music_item_length));
        // The second row's null quality is shown as a dash.
        assertEquals("-", text(list.getAdapter().getView(1, null, list), R.id.music_item_quality));

        app.findViewById(R.id.music_downloaded_button_clear_list).performClick();

        assertEquals(app.getString(R.string.download_music_message_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // Clear removes the rows from the table, not only from the list.
        assertTrue(new DownloadsBDDHelper(app, "BDD_3PM").getDownloadedMusic().isEmpty());
    }

    @Test
    public void tapOpensTheFileWithAnAudioApp() {
        BaseApp app = TestSupport.startApp();
        record(app, "Quiet Room", "32 kbps");
        app.findViewById(R.id.music_downloaded_button_refresh_list).performClick();
        ListView list = (ListView) app.findViewById(R.id.music_downloaded_list);

        list.performItemClick(null, 0, 0);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File("/music/Quiet Room.mp3")), play.getData());
        assertEquals("audio/*", play.getType());

        // From here on, intents with no handler throw. With no audio app registered, the tap shows
        // error_activity_not_found instead.
        shadowOf(app.getApplication()).checkActivities(true);
        list.performItemClick(null, 0, 0);

        assertEquals(app.getString(R.string.error_activity_not_found), ShadowToast.getTextOfLatestToast());
    }
}
