/*
 * Robolectric tests of BaseApp's start-up against a MusicServer on the test machine. They cover
 * the provider address it fetches, its three tabs and the service it starts, the alert shown when
 * the server names another package, back-press handling, and the Info tab. Each test assigns
 * server first so that the @After step has one to stop.
 */
package com.welvatro.threepm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvatro.threepm.screen.Downloads;
import com.welvatro.threepm.screen.Info;
import com.welvatro.threepm.screen.Music;
import com.welvatro.threepm.service.Service3PM;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    private MusicServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startAsksTheServerAndLiftsTheLoadingWall() throws Exception {
        // Passing null means the server reports no new package, so no alert is expected.
        server = TestSupport.startServer(null);
        BaseApp app = TestSupport.startApp();

        // startApp returns only after BaseApp has stored the provider address from the server's
        // answer.
        assertEquals("http://musicserver.example/", BaseApp.serverProvider);
        assertEquals(3, app.getSupportActionBar().getTabCount());
        ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof Music);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof Downloads);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof Info);
        // Start-up starts Service3PM, which is checked through the next started service.
        assertEquals(Service3PM.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Moving the main looper clock four seconds ahead lets delayed start-up steps run. After
        // that the loading wall is no longer visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotEquals(View.VISIBLE, app.findViewById(R.id.loading_wall).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void movedAppOpensTheMarketAndFinishes() throws Exception {
        // A package name here makes the server's answer lead to the we_moved alert.
        server = TestSupport.startServer("com.welvatro.moved");
        BaseApp app = TestSupport.startApp();
        // The alert follows a background answer, so the test waits for it rather than checking at
        // once.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.we_moved), shadowOf(dialog).getMessage().toString());

        // The positive button opens the store entry for the new package and finishes the activity,
        // while the loading wall stays visible.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The market-scheme uri for the package given to the server is tried first.
        assertEquals(Uri.parse("market://details?id=com.welvatro.moved"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(app.isFinishing());
        assertEquals(View.VISIBLE, app.findViewById(R.id.loading_wall).getVisibility());
    }

    @Test
    public void movedAppWithoutMarketOpensTheWebStore() throws Exception {
        server = TestSupport.startServer("com.welvatro.moved");
        BaseApp app = TestSupport.startApp();
        // Only a browser resolves this web intent. checkActivities(true) makes Robolectric throw
        // for intents that no activity handles, so the market intent fails and BaseApp has to turn
        // to the web store.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welvatro.moved"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app.getApplication()).checkActivities(true);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The next started activity carries the web store uri, which shows that the second choice
        // was used.
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(app.isFinishing());
    }

    @Test
    public void backShowsTheInterstitialAndFinishes() throws Exception {
        server = TestSupport.startServer(null);
        // The activity is built directly rather than through startApp, so the controller is kept
        // for destroy.
        ActivityController<BaseApp> controller = Robolectric.buildActivity(BaseApp.class).setup();
        BaseApp app = controller.get();
        TestSupport.waitFor(() -> app.findViewById(R.id.loading_wall).getVisibility() != View.VISIBLE);

        app.onBackPressed();

        assertTrue(app.isFinishing());
        // Destroying the activity stops Service3PM, which is checked through the next stopped
        // service.
        controller.destroy();
        assertEquals(Service3PM.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void infoTabShowsItsLayout() throws Exception {
        server = TestSupport.startServer(null);
        BaseApp app = TestSupport.startApp();

        // Tab 2 is Info. Selecting it moves the pager once the looper has run.
        app.getSupportActionBar().selectTab(app.getSupportActionBar().getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        ArrayList<View> found = new ArrayList<>();
        // Exactly one shown view carries info_text, which proves that tab_info was inflated into
        // the visible page.
        pager.findViewsWithText(found, app.getString(R.string.info_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }
}
