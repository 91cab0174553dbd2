/*
 * Main activity that builds three action-bar tabs kept in step with a ViewPager and then fires two
 * background HTTP requests. The first sets the server base stored in the static serverProvider.
 * The second either shows a blocking dialog that points to another package and then finishes, or
 * hides the loading wall after four seconds and starts the MobileCore ad library. Shared boolean
 * flags let the ad callbacks show the start interstitial once and show the Stickeez unit only
 * after that interstitial closes, whichever becomes ready first. A background service is started
 * on each resume and stopped on destroy.
 */
package com.welvatro.threepm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.EStickeezPosition;
import com.welvatro.threepm.async.AsyncCallback;
import com.welvatro.threepm.async.HttpAsync;
import com.welvatro.threepm.service.Service3PM;
import com.welvatro.threepm.tabs.ViewPagerAdapter;

import java.util.Random;

public class BaseApp extends SherlockFragmentActivity {
    /**
     * Static and null until the first request's callback assigns it, so anything reading it
     * earlier sees null.
     */
    public static String serverProvider;
    private final static String PREF_FPM = "com.welvatro.video";

    private static final String NETWORK_MOBILECORE = "YOUR_MOBILECORE_DEV_HASH";

    /**
     * Set once initMobileCore has run; onBackPressed shows an exit interstitial only when it is
     * true.
     */
    private boolean mobilecoreLoaded = false;
    /**
     * Both on-load flags start true and are cleared after the first ready event of their ad unit,
     * so later ready events are ignored.
     */
    private boolean onLoadInterstitial = true;
    private boolean onLoadStickeez = true;
    /**
     * stickeeLoaded and interstitialClosed tell each callback whether the other event has already
     * happened, so the Stickeez appears after both, in either order.
     */
    private boolean stickeeLoaded = false;
    private boolean interstitialClosed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Sherlock_Light);
        Crashlytics.start(this);
        setContentView(R.layout.activity_base_app);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final FragmentManager fm = getSupportFragmentManager();
        
        // Swiping the pager selects the matching tab, and the tab listener below does the reverse,
        // which keeps both indexes equal.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                actionBar.setSelectedNavigationItem(position);
            }
            
        });

        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(fm);
        pager.setAdapter(viewPagerAdapter);
        
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

        };

        // Tab position is used directly as the page index, so the order of these three tabs must
        // match the adapter's page order.
        ActionBar.Tab tab = actionBar.newTab().setIcon(getResources().getDrawable(R.drawable.tab_music)).setTabListener(tabListener);
        actionBar.addTab(tab);
        tab = actionBar.newTab().setIcon(getResources().getDrawable(R.drawable.tab_downloads)).setTabListener(tabListener);
        actionBar.addTab(tab);
        tab = actionBar.newTab().setText("3PM").setTabListener(tabListener);
        actionBar.addTab(tab);

        (new HttpAsync(new AsyncCallback() {
            @Override
            public void onAsyncTaskFinished(String result) {
                // A null or empty reply falls back to the default server base, so serverProvider
                // is always non-null once this callback has run.
                if (result == null || result.isEmpty())
                    serverProvider = "http://musicserver.example/";
                else
                    serverProvider = result;
                
                Log.i("3PM", serverProvider);
            }
        })).execute("http://musicserver.example/whichServer");
        
        new HttpAsync(new AsyncCallback() {
            @Override
            public void onAsyncTaskFinished(final String result) {                
                // A non-empty reply that differs from this app's package name is taken as the
                // package to move to; an empty reply or this app's own name continues normal
                // start-up.
                if (result != null && result.length() > 0 && !getPackageName().equals(result)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BaseApp.this);
                    
                    builder.setTitle("3PM");
                    // The dialog cannot be cancelled, so the only way out is the INSTALL button,
                    // which leaves the activity.
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.we_moved));
                    builder.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final Uri uri = Uri.parse("market://details?id=" + result);
                            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // The market scheme opens the store app; when no app handles it,
                            // ActivityNotFoundException falls back to the store web page.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + result)));
                            }
                            // finish runs after either branch, closing this activity once the
                            // store has been opened.
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    // MobileCore
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 4000 ms the loading wall becomes INVISIBLE even if no
                            // interstitial has appeared yet; the interstitial callback later sets
                            // it GONE.
                            findViewById(R.id.loading_wall).setVisibility(View.INVISIBLE);
                        }
                    }, 4000);
                    
                    initMobileCore();
                }
            }
        }).execute("http://musicserver.example/isDown");
        
    }
    
    private void initMobileCore() {
        // Init mobile core
        MobileCore.init(this, NETWORK_MOBILECORE, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);
        
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType) {

                // Acts only on the first INTERSTITIAL ready event, and the flag is cleared before
                // showing so a repeated ready event cannot show it twice.
                if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY && onLoadInterstitial) {
                    onLoadInterstitial = false;
                    MobileCore.showInterstitial(BaseApp.this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, new CallbackResponse() {
                        @Override
                        public void onConfirmation(TYPE t) {
                            // Marking the interstitial as closed lets a Stickeez that becomes
                            // ready later show itself straight away.
                            interstitialClosed = true;                            
                            findViewById(R.id.loading_wall).setVisibility(View.GONE);
                            
                            // If the Stickeez became ready while the interstitial was open, it is
                            // shown here instead, on a side picked at random with equal odds of
                            // left and right.
                            if (stickeeLoaded) {
                                if (new Random().nextBoolean()) {
                                    MobileCore.setStickeezPosition(EStickeezPosition.BOTTOM_RIGHT);
                                }
                                else {
                                    MobileCore.setStickeezPosition(EStickeezPosition.BOTTOM_LEFT);
                                }
                                MobileCore.showStickee(BaseApp.this);
                            }
                            
                            MobileCore.refreshOffers();
                        }
                    });
                }
                
                // When the Stickeez ad unit is ready for the first time
                if (adUnit == MobileCore.AD_UNITS.STICKEEZ && eventType == AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY && onLoadStickeez) {
                    
                    // The Stickeez is shown now only if the interstitial has already closed;
                    // otherwise the interstitial callback shows it, using stickeeLoaded set below.
                    if (interstitialClosed) {
                        if (new Random().nextBoolean()) {
                            MobileCore.setStickeezPosition(EStickeezPosition.BOTTOM_RIGHT);
                        } else {
                            MobileCore.setStickeezPosition(EStickeezPosition.BOTTOM_LEFT);
                        }
                        MobileCore.showStickee(BaseApp.this);
                    }

                    // Both flags are set even when nothing is shown yet, so that the later
                    // interstitial callback knows to show the unit.
                    onLoadStickeez = false;
                    stickeeLoaded = true;
                }
            }
        });

        // Set only after the listener is registered, which enables the exit interstitial in
        // onBackPressed.
        mobilecoreLoaded = true;
    }

    @Override
    public void onBackPressed() {
        // Before the ad library is started, for example while the isDown request is pending or the
        // moved dialog is up, back just finishes; afterwards the activity finishes only when the
        // exit interstitial reports back.
        if (mobilecoreLoaded) {
            MobileCore.showInterstitial(this, new CallbackResponse() {
                @Override
                public void onConfirmation(TYPE t) {
                    finish();
                }
            });
        } else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; under Android service rules, repeated starts reach the already
        // running service instead of creating another one.
        startService(new Intent(this, Service3PM.class));
    }
    
    @Override
    protected void onDestroy() {
        // The service is stopped before super.onDestroy, which ties its lifetime to this activity.
        stopService(new Intent(this, Service3PM.class));
        super.onDestroy();
    }
}
