/*
 * Example activity that plays a game's part for the SDK. onCreate writes configuration into the
 * application's meta-data and registers the activity as the listener for interstitial events and
 * for InMobi rewarded-video events. After that, separate methods start each job: interstitial init
 * and show, the offer wall, rewarded-video loading and the in-app web page. Every callback the
 * activity receives is printed to standard output with its network and event name, so a run shows
 * the order in which the SDK reports.
 */
package com.sysafen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysafen.sdk.WeltarenManager;
import com.sysafen.sdk.showAd.AdInMobi;
import com.sysafen.sdk.showAd.AdMediabrix;
import com.sysafen.sdk.showAd.AdShowBase;
import com.sysafen.sdk.showAd.AdWeltaren;
import com.sysafen.sdk.showRewarded.InMobiRewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetwork;
import com.sysafen.sdk.showRewarded.RewardNetworkListener;
import com.sysafen.sdk.webview.WebViewActivity;
import com.weltaren.Weltaren;

import java.io.File;

/** A game's part: its meta-data, its listeners, and the calls that start each of the SDK's jobs. */
public class GameActivity extends Activity implements AdShowBase.AdListener, RewardNetworkListener {

    /**
     * Package-private so that RunExample can call the show methods on this same network after
     * loadRewardedVideos has loaded it.
     */
    final InMobiRewardNetwork rewardNetwork = new InMobiRewardNetwork();
    /**
     * Kept as a field because onCreate installs this very Bundle as the application's meta-data,
     * so keys added to it later, as in loadRewardedVideos, are seen through that reference too.
     */
    final Bundle metaData = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What the game's manifest holds as meta-data; the offer server is the stand-in in stubs/.
        metaData.putString("fgl.inmobi.account_id", "example-account");
        metaData.putString("fgl.inmobi.interstitial_id", "L1001");
        metaData.putInt("fgl.weltaren.appId", 42);
        // A file: URI of a local folder; WeltarenUtils.fetchOffers resolves its offers request
        // against this base.
        metaData.putString(Weltaren.SERVER_URL, new File("stubs/weltaren-server").toURI().toString());
        // Installs the filled bundle as the application's meta-data, where the SDK classes look up
        // these keys.
        getApplicationInfo().metaData = metaData;

        // The listener is static in AdShowBase, so one listener serves every interstitial network,
        // and a later call replaces this one.
        AdShowBase.setAdListener(this);
        rewardNetwork.setListener(this);
    }

    // J1, J2, J3: interstitials
    void initInterstitials() {
        // Only InMobi is guarded by isNeeded; Mediabrix and Weltaren are initialised on every
        // call.
        if (AdInMobi.isNeeded(this))
            AdInMobi.init(this);
        AdMediabrix.init(this);
        AdWeltaren.init(this);
    }

    /**
     * Any name other than "inmobi" or "mediabrix", including "weltaren", falls through to
     * Weltaren; network must not be null, since equals is called on it.
     */
    void showInterstitial(String network) {
        if (network.equals("inmobi"))
            AdInMobi.showAd(this);
        else if (network.equals("mediabrix"))
            AdMediabrix.showAd(this);
        else
            AdWeltaren.showAd(this);
    }

    // J4: the offer wall
    void openOfferWall() {
        WeltarenManager.getInstance().showWeltarenOfferwall(this);
    }

    // J5: rewarded videos. InMobi serves a game either interstitials or rewarded videos; the
    // example shows both, so it names the rewarded placement only now.
    void loadRewardedVideos() {
        // The key goes in before onCreate and the loads, so it is already present whenever they
        // consult the meta-data.
        metaData.putString("fgl.inmobi.rewarded_id", "L2002");
        rewardNetwork.onCreate(this);
        // bUsesGameGUI is false here and for the neutral load, so the player is asked in an SDK
        // dialog; the helper load passes true, meaning the game has asked already.
        rewardNetwork.loadSuccessAd(this, "Level 3 done", "50 coins", false);
        rewardNetwork.loadHelperAd(this, "Stuck?", "Get a hint", "a hint", "Show me", true);
        rewardNetwork.loadNeutralAd(this, "Break", "Watch a short video?", false);
    }

    // J6: the in-app web page
    void openWebPage(String url) {
        // The page address travels to WebViewActivity as the "url" extra.
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
    }

    /**
     * Reached through AdShowBase.report for each interstitial state change, once per event.
     */
    public void onAdEvent(Activity activity, String network, String event) {
        System.out.println("  " + network + " interstitial: " + event);
    }

    /**
     * Shared by all fifteen rewarded callbacks below so their output carries one prefix.
     */
    private void print(String event) {
        System.out.println("  inmobi rewarded: " + event);
    }

    public void successVideoReady(RewardNetwork network) { print("successVideoReady"); }
    public void successVideoUnavailable(RewardNetwork network) { print("successVideoUnavailable"); }
    public void successVideoFailed(RewardNetwork network) { print("successVideoFailed"); }
    public void successVideoDismissed(RewardNetwork network) { print("successVideoDismissed"); }
    public void successVideoRewardGranted(RewardNetwork network) { print("successVideoRewardGranted"); }
    public void helperVideoReady(RewardNetwork network) { print("helperVideoReady"); }
    public void helperVideoUnavailable(RewardNetwork network) { print("helperVideoUnavailable"); }
    public void helperVideoFailed(RewardNetwork network) { print("helperVideoFailed"); }
    public void helperVideoDismissed(RewardNetwork network) { print("helperVideoDismissed"); }
    public void helperVideoRewardGranted(RewardNetwork network) { print("helperVideoRewardGranted"); }
    public void neutralVideoReady(RewardNetwork network) { print("neutralVideoReady"); }
    public void neutralVideoUnavailable(RewardNetwork network) { print("neutralVideoUnavailable"); }
    public void neutralVideoFailed(RewardNetwork network) { print("neutralVideoFailed"); }
    public void neutralVideoDismissed(RewardNetwork network) { print("neutralVideoDismissed"); }
    public void neutralVideoRewardGranted(RewardNetwork network) { print("neutralVideoRewardGranted"); }
}
