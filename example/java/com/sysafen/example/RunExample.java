/*
 * Drives GameActivity under Robolectric through the six jobs in turn, printing what happens.
 * Robolectric records started activities without launching them, so the test pops each intent the
 * game started and builds that activity itself. Background work is waited out with waitFor, which
 * idles the main looper so that results posted back from worker threads actually run. Dialogs are
 * found as the latest AlertDialog and answered by clicking their buttons.
 */
package com.sysafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sysafen.sdk.WeltarenManager;
import com.sysafen.sdk.webview.WebViewActivity;
import com.weltaren.view.OfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game under Robolectric and plays the player's part: it waits for the ads,
 * answers the dialogs, taps an offer, turns the device and leaves each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    private GameActivity game;

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume, so the meta-data and both listeners are in place
        // before any job starts.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();

        System.out.println("J1-J3 interstitials: init");
        game.initInterstitials();
        // The Weltaren popup loads on a worker thread and posts its result to the main looper, so
        // this only becomes true after waitFor has idled that looper.
        waitFor(() -> WeltarenManager.getInstance().isWeltarenPopupAdReady());
        for (String network : new String[] { "inmobi", "mediabrix", "weltaren" }) {
            System.out.println("J1-J3 interstitials: show " + network);
            game.showInterstitial(network);
            // A condition that is already true makes waitFor idle the main looper exactly once,
            // with no sleep, which flushes whatever the show posted.
            waitFor(() -> true);
        }
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  (player sees the popup \"" + shadowOf(popup).getTitle() + "\" and closes it)");
        // Dismissing the popup, here by its negative button, is what triggers its close report;
        // the wait that follows lets the popup become ready again.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> WeltarenManager.getInstance().isWeltarenPopupAdReady());

        System.out.println("J4 offer wall");
        game.openOfferWall();
        waitFor(() -> true);
        // next() pops the intent the offer wall call started, carrying its app and client ids, and
        // the wall is built from it by hand.
        ActivityController<OfferWallActivity> wall = Robolectric.buildActivity(OfferWallActivity.class, next()).setup();
        final ViewGroup grid = (ViewGroup) wall.get().findViewById(android.R.id.content);
        // Offers arrive asynchronously, so the wall's first child stays empty until the loaded
        // offers have been added to it.
        waitFor(() -> ((ViewGroup) grid.getChildAt(0)).getChildCount() > 0);
        ViewGroup offers = (ViewGroup) grid.getChildAt(0);
        System.out.println("  " + offers.getChildCount() + " offers on screen; player taps the first");
        offers.getChildAt(0).performClick();
        System.out.println("  opens " + shadowOf(wall.get()).getNextStartedActivity().getDataString());
        // The current configuration is copied so that setting landscape does not alter the
        // resources' own object.
        Configuration landscape = new Configuration(wall.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        wall.configurationChange(landscape);
        System.out.println("  (player turns the device and leaves the wall)");
        wall.pause().stop().destroy();
        // Only WeltarenManager log lines that mention "Offers" are echoed, presumably the wall's
        // show and close reports.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FGLSDK::WeltarenManager"))
            if (item.msg.contains("Offers"))
                System.out.println("  weltaren: " + item.msg);

        System.out.println("J5 rewarded videos");
        game.loadRewardedVideos();
        waitFor(() -> true);
        game.rewardNetwork.showSuccessAd(game, "level3");
        waitFor(() -> true);
        System.out.println("  (player accepts the video)");
        // The positive button runs the accept action of the dialog the success show opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        game.rewardNetwork.showHelperAd(game, "hint");
        waitFor(() -> true);
        game.rewardNetwork.showNeutralAd(game, "break");
        waitFor(() -> true);
        System.out.println("  (player declines the video)");
        // The negative button runs the decline action, so the neutral video is refused.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);

        System.out.println("J6 web page");
        game.openWebPage("https://example.com/news");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next()).setup().get();
        // The page's root layout holds the WebView at index 0 and the close control at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("  loaded " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        layout.getChildAt(1).performClick();
        System.out.println("  close tapped, finishing: " + page.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one the
     * game started, or null when none is left.
     */
    private Intent next() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** Runs the main thread until condition holds, giving background work time to end. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 10 ms sleep gives about five seconds of waiting before the
        // AssertionError.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so results posted from background threads run
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
