/*
 * Robolectric tests of the download flow, each run against a fresh MusicServer that is started
 * before the test and stopped after it. A test drives the app through TestSupport, or calls
 * Service3PM directly, and then checks what the app left behind. That includes toasts, the written
 * file compared byte for byte with its stubs/catalog source, the notification, rows of the BDD_3PM
 * downloads database, and the "download_path" and download-count preferences. Tests that need a
 * folder write it into those preferences first. The others cover the folder chooser, the error
 * toasts, and the progress dialog shown once SDK_INT is lowered below Honeycomb.
 */
package com.welvatro.threepm.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.R;
import com.welvatro.threepm.TestSupport;
import com.welvatro.threepm.data.DownloadsBDDHelper;
import com.welvatro.threepm.music.MusicItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Passed as the choice to TestSupport.choose: tests passing 0 expect a download to follow,
     * while the test passing 2 expects only the folder to be saved.
     */
    private static final int DOWNLOAD = 0;
    private static final int CHOOSE_FOLDER = 2;

    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards, so files written
     * by one test never show up in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MusicServer server;
    private BaseApp app;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null);
        app = TestSupport.startApp();
        // These are the preferences the app itself uses, so a test can preset "download_path" or
        // the download count and read back what the app stored.
        prefs = app.getSharedPreferences(Service3PM.PREFS_KEY, Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The path is relative, so it resolves against the working directory and the tests must run
     * from the folder holding stubs/catalog; the downloaded file has to match these bytes exactly.
     */
    private static byte[] catalogFile(String title) throws Exception {
        return Files.readAllBytes(new File("stubs/catalog/" + title + ".mp3").toPath());
    }

    @Test
    public void downloadWithASavedFolderWritesTheFileAndRecordsIt() throws Exception {
        // The path ends in a separator because file paths here are built by plain concatenation,
        // and the app stores chosen folders the same way (see the chooser tests).
        String folder = temp.getRoot().getPath() + "/";
        // The count is preset to 2, so this one download must leave it at 3.
        prefs.edit().putString("download_path", folder).putInt(Service3PM.DOWNLOAD_NUMBER_KEY, 2).apply();

        TestSupport.choose(app, "Silent Track 03", DOWNLOAD);

        // This is asserted without waiting, so the toast must already be up when choose returns;
        // the completion toast comes later and needs waitFor.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_music_added) + " Silent Track 03"));
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.download_ok)));
        File file = new File(folder + "Silent Track 03.mp3");
        assertArrayEquals(catalogFile("Silent Track 03"), Files.readAllBytes(file.toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.download_complete),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // Reopens the database under the app's name; exactly one row must hold the full file path
        // and the quality string.
        List<MusicItem> rows = new DownloadsBDDHelper(app, "BDD_3PM").getDownloadedMusic();
        assertEquals(1, rows.size());
        assertEquals(file.getPath(), rows.get(0).getPath());
        assertEquals("96 kbps", rows.get(0).getQuality());
        assertEquals(app.getString(R.string.dialog_rate_us),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, prefs.getInt(Service3PM.DOWNLOAD_NUMBER_KEY, 0));
    }

    @Test
    public void downloadErrorsGiveTheirMessages() throws Exception {
        Service3PM service = new Service3PM(app);
        MusicItem unknown = new MusicItem();
        // MusicServer answers getDownloadUrl for an unknown id with an empty body, and the app
        // reports that empty URL as the malformed-URL error.
        unknown.setId("no-such-id");
        service.download(unknown, 1);
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.error_malformed_url)));

        File folder = temp.newFolder("music");
        prefs.edit().putString("download_path", folder.getPath() + "/").apply();
        MusicItem climbing = new MusicItem();
        climbing.setId("1");
        // Id 1 names a real catalog file, so only the title's "../" can make this case fail; the
        // check below proves nothing was written one level above the chosen folder.
        climbing.setTitle("../escaped");
        service.download(climbing, 1);
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.download_error)));
        assertFalse(new File(temp.getRoot(), "escaped.mp3").exists());

        // This path runs through a regular file, so the "music" folder under it can't be made; the
        // app reports that as the read-only error.
        prefs.edit().putString("download_path", temp.newFile("not-a-folder").getPath() + "/music/").apply();
        MusicItem item = new MusicItem();
        item.setId("1");
        item.setTitle("Quiet Room");
        service.download(item, 1);
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.error_read_only_file)));
        // None of the three failures may leave a row behind.
        assertTrue(new DownloadsBDDHelper(app, "BDD_3PM").getDownloadedMusic().isEmpty());
    }

    @Test
    public void downloadWithoutAFolderAsksForOneFirst() throws Exception {
        // Made under Robolectric's external storage so the chooser, which opens there, lists it;
        // mkdirs returns true only if the folder didn't exist yet.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());

        TestSupport.choose(app, "Quiet Room", DOWNLOAD);

        // With no saved folder, the app shows this toast and opens the chooser instead of
        // downloading.
        assertEquals(app.getString(R.string.label_choose_folder), ShadowToast.getTextOfLatestToast());
        FileChooserDialog chooser = (FileChooserDialog) ShadowDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(android.R.id.list);
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) folders.getAdapter()).getPosition("Music");
        // The tap opens Music, and button1 then hands that current folder to the app's listener.
        folders.performItemClick(null, position, 0);
        chooser.findViewById(android.R.id.button1).performClick();

        // The folder is stored with a trailing separator, and the download then goes on without
        // another choice.
        assertEquals(music.getPath() + "/", prefs.getString("download_path", ""));
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.download_ok)));
        assertArrayEquals(catalogFile("Quiet Room"), Files.readAllBytes(new File(music, "Quiet Room.mp3").toPath()));
    }

    @Test
    public void chooseFolderOnlySavesTheFolder() {
        TestSupport.choose(app, "Quiet Room", CHOOSE_FOLDER);

        // Pressed before any folder is opened, so the chooser's start folder, external storage
        // itself, is what gets chosen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        File storage = Environment.getExternalStorageDirectory();
        assertEquals(storage.getPath() + "/", prefs.getString("download_path", ""));
        // Unlike the download flow, choosing a folder shows no toast at all and fetches nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(new File(storage, "Quiet Room.mp3").exists());
    }

    @Test
    public void beforeHoneycombTheDownloadShowsItsProgressDialog() throws Exception {
        String folder = temp.getRoot().getPath() + "/";
        prefs.edit().putString("download_path", folder).apply();
        // The host's Android lacks the support library's pre-Honeycomb notification calls: its
        // notification code is chosen for the host's level before the level is lowered.
        new NotificationCompat.Builder(app).build();
        // Kept so the finally block can restore it; otherwise the static field would stay lowered
        // for later tests.
        int sdk = Build.VERSION.SDK_INT;
        // API 10, the last level before Honeycomb.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
        try {
            TestSupport.choose(app, "Quiet Room", DOWNLOAD);
            // The dialog appears only once the download starts, so the test waits for it.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.download_progress), shadowOf(progress).getTitle().toString());

            TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.download_ok)));
            assertFalse(progress.isShowing());
            assertArrayEquals(catalogFile("Quiet Room"), Files.readAllBytes(new File(folder + "Quiet Room.mp3").toPath()));
            // ProgressDialog is an AlertDialog, so this proves no later alert dialog, such as the
            // rate-us prompt, was shown.
            assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
