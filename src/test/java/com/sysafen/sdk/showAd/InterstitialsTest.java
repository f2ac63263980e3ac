/*
 * Robolectric tests of the InMobi, Mediabrix and Weltaren interstitial wrappers, judged by the
 * "network event" strings that AdShowBase's listener reports. Each test sets app meta-data as a
 * manifest would, initialises one network, runs the main looper so that queued callbacks fire,
 * then shows an ad and compares the whole recorded event list. The ad classes keep their ready and
 * initialised flags in static fields, so setUp clears these and the WeltarenManager singleton
 * before each test. The Weltaren tests read offers from a file-URI directory given as the server
 * URL and use await rather than idle because that loading runs as background work.
 */
package com.sysafen.sdk.showAd;

import static com.sysafen.sdk.TestGame.OFFER_SERVER;
import static com.sysafen.sdk.TestGame.await;
import static com.sysafen.sdk.TestGame.idle;
import static com.sysafen.sdk.TestGame.resetWeltarenManager;
import static com.sysafen.sdk.TestGame.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sysafen.sdk.AdsorbEvent;
import com.weltaren.Weltaren;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

    /**
     * Entries are "network event" strings in order of arrival, and most tests assert the whole
     * list, so any extra, missing or reordered event fails them.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is static on AdShowBase, so it is set again for every test to point at that
        // test's own list.
        AdShowBase.setAdListener(new AdShowBase.AdListener() {
            public void onAdEvent(Activity activity, String network, String event) {
                events.add(network + " " + event);
            }
        });
        // Without these resets, a flag left true by one test would make a later test's init or
        // show behave as if an ad were already loaded.
        AdInMobi.isInitialized = false;
        AdInMobi.isReady = false;
        AdInMobi.mInterstitial = null;
        AdMediabrix.isInitialized = false;
        AdMediabrix.interstitialReady = false;
        AdWeltaren.isInitialized = false;
        AdWeltaren.isReady = false;
        // Nulls WeltarenManager's static mInstance through reflection, so the next getInstance
        // builds a manager that reads the current meta-data.
        resetWeltarenManager();
    }

    @Test
    public void inMobiInterstitialShowsAndTheNextLoads() {
        setMetaData("fgl.inmobi.account_id", "account", "fgl.inmobi.interstitial_id", "L1234");
        assertTrue(AdInMobi.isNeeded(activity));
        AdInMobi.init(activity);
        // The load result is reported from queued main-thread work, so the looper must run before
        // "received" can be in the list.
        idle();
        assertEquals(Arrays.asList("inmobi received"), events);

        AdInMobi.showAd(activity);
        idle();
        // One show yields three events (showing, succeeded, then a fresh "received"), because
        // after a show the wrapper loads the next interstitial.
        assertEquals(Arrays.asList("inmobi received", "inmobi showing", "inmobi succeeded", "inmobi received"), events);
    }

    @Test
    public void inMobiInterstitialBacksOffForRewardedVideosAndAdApptr() {
        setMetaData("fgl.inmobi.account_id", "account", "fgl.inmobi.interstitial_id", "L1234", "fgl.inmobi.rewarded_id", "L99");
        // With a rewarded id present, the interstitial is not needed, and init then reports
        // nothing.
        assertFalse(AdInMobi.isNeeded(activity));
        AdInMobi.init(activity);
        idle();
        assertEquals(0, events.size());

        // Enabling adapptr also makes the interstitial unneeded, even without a rewarded id.
        setMetaData("fgl.inmobi.account_id", "account", "fgl.inmobi.interstitial_id", "L1234", "fgl.adapptr.enabled", true);
        assertFalse(AdInMobi.isNeeded(activity));
    }

    @Test
    public void inMobiShowWithoutAnIdInLFormFailsAsNotLoaded() {
        // The id "1234" lacks the leading L, so there is nothing to show; the failure is reported
        // at once, without running the looper.
        setMetaData("fgl.inmobi.account_id", "account", "fgl.inmobi.interstitial_id", "1234");
        AdInMobi.showAd(activity);
        assertEquals("inmobi failed", events.get(0));
        // The failure is also logged under AdsorbEvent.TAG, and the message ends with the reason
        // "Not Loaded".
        assertTrue(lastLog(AdsorbEvent.TAG).endsWith("ad_display_fail Not Loaded"));
    }

    @Test
    public void mediabrixInterstitialShowsAndTheNextLoads() {
        setMetaData("fgl.market", "googleplay");
        AdMediabrix.init(activity);
        idle();
        assertEquals(Arrays.asList("mediabrix received"), events);

        AdMediabrix.showAd(activity);
        idle();
        assertEquals(Arrays.asList("mediabrix received", "mediabrix showing", "mediabrix succeeded", "mediabrix received"), events);
    }

    @Test
    public void mediabrixIsNotConfiguredForAnotherMarket() {
        // Under "amazon" nothing loads, so the show fails and no "received" event comes first.
        setMetaData("fgl.market", "amazon");
        AdMediabrix.init(activity);
        idle();
        AdMediabrix.showAd(activity);
        assertEquals(Arrays.asList("mediabrix failed"), events);
    }

    @Test
    public void weltarenPopupShowsOpensItsOfferAndTheNextLoads() throws Exception {
        // The Integer 7 goes through setMetaData's putInt branch, and the server URL names the
        // directory the offers are read from.
        setMetaData("fgl.weltaren.appId", 7, Weltaren.SERVER_URL, OFFER_SERVER);
        AdWeltaren.init(activity);
        // Offers load in the background, so this polls for up to five seconds instead of running
        // the looper once.
        await(() -> events.contains("weltaren received"));

        AdWeltaren.showAd(activity);
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch a trailer", shadowOf(popup).getTitle().toString());
        // Pressing the positive button accepts the offer, which opens its click URL in a VIEW
        // intent.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Offer 1's click path is resolved against the server URL, which gives OFFER_SERVER +
        // "click/1".
        assertEquals(OFFER_SERVER + "click/1", opened.getDataString());
        // The remaining events arrive asynchronously after the click, so the test waits until
        // there are five.
        await(() -> events.size() == 5);
        assertEquals(Arrays.asList("weltaren received", "weltaren showing", "weltaren failed", "weltaren succeeded", "weltaren received"), events);
    }

    @Test
    public void weltarenWithoutAnAppIdIsNotConfigured() {
        setMetaData(Weltaren.SERVER_URL, OFFER_SERVER);
        AdWeltaren.showAd(activity);
        assertEquals(Arrays.asList("weltaren failed"), events);
    }

    @Test
    public void weltarenWithAnOfferServerWithoutOffersHasNothingReady() throws Exception {
        // A fresh temporary directory holds an offers.json that contains only an empty array, so
        // the server has no offers.
        File server = Files.createTempDirectory("offers").toFile();
        Files.write(new File(server, "offers.json").toPath(), "[]".getBytes());
        setMetaData("fgl.weltaren.appId", 7, Weltaren.SERVER_URL, server.toURI().toString());
        AdWeltaren.init(activity);
        // No event marks a failed load, so the test waits for the manager's "onError: NO_OFFERS"
        // log line instead.
        await(() -> lastLog("FGLSDK::WeltarenManager").equals("onError: NO_OFFERS"));
        AdWeltaren.showAd(activity);
        assertEquals(Arrays.asList("weltaren failed"), events);
    }

    /**
     * Returns the newest message logged under tag, or "" when nothing was logged, so that callers'
     * endsWith or equals checks fail rather than throw.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }
}
