/*
 * Tests InMobiRewardNetwork's success, helper and neutral rewarded slots by the listener callbacks
 * they call, in order. The listener is a dynamic proxy that records each called method's name, so
 * assertions compare lists of callback names. createWith sets the account and rewarded ids and
 * then calls onCreate. Loads report readiness only once the main looper runs, and shows put up a
 * confirmation dialog unless the game's own GUI flag is true.
 */
package com.sysafen.sdk.showRewarded;

import static com.sysafen.sdk.TestGame.idle;
import static com.sysafen.sdk.TestGame.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InMobiRewardNetworkTest {

    private final List<String> events = new ArrayList<String>();
    private final InMobiRewardNetwork network = new InMobiRewardNetwork();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every call on the proxy, whatever the method, just appends the method's name, so no list
        // of listener methods needs to track the interface.
        network.setListener((RewardNetworkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RewardNetworkListener.class }, (proxy, method, args) -> events.add(method.getName())));
    }

    private void createWith(String accountId, String rewardedId) {
        setMetaData("fgl.inmobi.account_id", accountId, "fgl.inmobi.rewarded_id", rewardedId);
        network.onCreate(activity);
    }

    @Test
    public void successVideoIsWatchedAfterTheDialogAndRewarded() {
        createWith("account", "L5678");
        network.loadSuccessAd(activity, "Level 3", "50 coins", false);
        // Readiness is posted to the main thread, so nothing is reported until the looper runs.
        assertEquals(0, events.size());
        idle();
        assertEquals(Arrays.asList("successVideoReady"), events);

        network.showSuccessAd(activity, "level3");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog plays the video, which grants the reward and then dismisses it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("successVideoReady", "successVideoRewardGranted", "successVideoDismissed"), events);
        float income = activity.getSharedPreferences("fgl.purchase", Context.MODE_PRIVATE).getFloat("ad_income", 0);
        // The reward also adds 0.05 to the float "ad_income" in the "fgl.purchase" preferences,
        // which is compared within 0.0001.
        assertEquals(0.05f, income, 0.0001f);
        // After the dismissal, the network fetches another video, so its interstitial is ready
        // again.
        assertTrue("next video fetched", network.m_interstitial.isReady());
    }

    @Test
    public void helperVideoWithTheGamesOwnGuiPlaysWithoutADialog() {
        createWith("account", "L5678");
        idle();
        // The final true means the game draws its own prompt, so the show plays at once and no
        // AlertDialog is created (checked below).
        network.loadHelperAd(activity, "Stuck?", "Get help", "a hint", "Show me", true);
        network.showHelperAd(activity, "hint");
        idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("helperVideoReady", "helperVideoRewardGranted", "helperVideoDismissed"), events);
    }

    @Test
    public void declinedNeutralVideoFails() {
        createWith("account", "L5678");
        idle();
        network.loadNeutralAd(activity, "Break", "Watch a video?", false);
        network.showNeutralAd(activity, "break");
        idle();
        // Declining with the negative button ends the slot with "failed" and grants no reward.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("neutralVideoReady", "neutralVideoFailed"), events);
    }

    @Test
    public void pendingLoadIsUnavailableWhenTheVideoFailsToLoad() {
        // An empty account id makes the video fail to load, so the pending success load is
        // reported as unavailable.
        createWith("", "L5678");
        network.loadSuccessAd(activity, "Level 3", "50 coins", false);
        idle();
        assertEquals(Arrays.asList("successVideoUnavailable"), events);
    }

    @Test
    public void withoutAnIdInLFormNothingIsConfigured() {
        // "5678" lacks the leading L, so the load reports unavailable and the show fails at once,
        // without the looper running.
        createWith("account", "5678");
        network.loadNeutralAd(activity, "Break", "Watch a video?", false);
        network.showNeutralAd(activity, "break");
        assertEquals(Arrays.asList("neutralVideoUnavailable", "neutralVideoFailed"), events);
    }
}
