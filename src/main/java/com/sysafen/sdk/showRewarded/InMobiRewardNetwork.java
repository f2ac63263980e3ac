/*
 * Adapts the InMobi interstitial SDK to the RewardNetwork interface and serves one cached video to
 * three reward channels: success, helper and neutral. onCreate reads the account and ad IDs from
 * manifest metadata, initialises the SDK and starts the first fetch. doFetchInterstitial builds an
 * InMobiInterstitial whose listener calls reportInterstitialAsReady or
 * reportInterstitialAsUnavailable. The load methods store dialog text, then either answer at once
 * from the known ad state or set a pending flag that those report methods resolve later. The show
 * methods put up a confirmation dialog, record the channel in m_showingAs and play the ad; the
 * listener sends reward, dismissal and failure to that channel and fetches the next ad after a
 * dismissal. Shared state is read and written while holding FGLReceiver.mSync.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiRewardNetwork implements RewardNetwork
{
    /**
     * Log tag used by every message this class writes.
     */
    private static final String CLASS_TAG       = "FGLSDK::InMobiRewardNetwork";

    /**
     * Set only in onCreate, and only when both IDs were found and AdApptr mediation is off. Until
     * it is set, every load method answers "unavailable" at once.
     */
    boolean                 m_configured;
    Activity                m_activity;
    /**
     * Receives every ready, unavailable, failed, dismissed and reward event. Each call site checks
     * it for null, so events raised before setListener are dropped, not queued.
     */
    RewardNetworkListener   m_listener;
    /**
     * Set once InMobiSdk.init returns without throwing. The show methods require it, so a failed
     * init blocks every show even though m_configured is already true.
     */
    boolean                 m_ready;
    /**
     * False until the current fetch ends in success or failure. While it is false, load requests
     * are parked in the pending flags instead of being answered. onAdDismissed clears it again
     * because the shown ad has been used.
     */
    boolean                 m_interstitialStateKnown;
    /**
     * Meaningful only while m_interstitialStateKnown is true. It holds the outcome of the last
     * fetch: true after onAdLoadSucceeded, false after a failure or an exception in
     * doFetchInterstitial.
     */
    boolean                 m_interstitialReady;
    /**
     * Numeric placement ID parsed from the "fgl.inmobi.rewarded_id" metadata. Zero means absent or
     * malformed, and onCreate treats it as not configured.
     */
    long                    m_rewardedAdId;
    String                  m_accountId;
    /**
     * The three pending flags record a load request that arrived while the fetch result was
     * unknown. reportInterstitialAsReady or reportInterstitialAsUnavailable answers each flagged
     * channel once and clears its flag.
     */
    boolean                 m_successLoadPending;
    boolean                 m_helperLoadPending;
    boolean                 m_neutralLoadPending;
    /**
     * One tracker per channel, replaced on every load call by AdsorbEvent.logImpression. Later
     * present, fail, success and grant events for that channel are logged against the tracker
     * created by its most recent load.
     */
    ImpressionTracker       m_successImpressionTracker;
    ImpressionTracker       m_helperImpressionTracker;
    ImpressionTracker       m_neutralImpressionTracker;
    String                  m_strSuccessAchievement;
    String                  m_strSuccessReward;
    /**
     * The three GUI flags are captured by the load methods. providesGUI returns their negation,
     * and the show methods pass them to AdsorbUtils.showRewardedAdDialog.
     */
    boolean                 m_successVideoUsesGameGUI;
    String                  m_strHelperCaption;
    String                  m_strHelperEnticeText;
    String                  m_strHelperReward;
    String                  m_strHelperButtonLabel;
    boolean                 m_helperVideoUsesGameGUI;
    String                  m_strNeutralCaption;
    String                  m_strNeutralBody;
    boolean                 m_neutralVideoUsesGameGUI;

    String                  m_successTags;

    String                  m_helperTags;

    String                  m_neutralTags;

    /**
     * The channel whose confirm button last started playback, or None. The interstitial listener
     * dispatches on it, and doFetchInterstitial resets it to None when a new fetch begins.
     */
    ChannelType             m_showingAs;
    /**
     * The ad object from the latest fetch. It is replaced on each fetch and stays null until the
     * first fetch's UI-thread runnable runs.
     */
    InMobiInterstitial      m_interstitial;

    /**
     * Each channel starts with the tag "short", no tracker, no channel showing and no ad object.
     * The remaining flags keep Java's false and zero defaults until onCreate runs.
     */
    public InMobiRewardNetwork()
    {
        m_successTags               = "short";
        m_helperTags                = "short";
        m_neutralTags               = "short";
        m_successImpressionTracker  = null;
        m_helperImpressionTracker   = null;
        m_neutralImpressionTracker  = null;
        m_showingAs                 = ChannelType.None;
        m_interstitial              = null;
    }

    @Override public String name()
    {
        return "inmobi";
    }

    /**
     * Every channel is reported as "video", whatever the argument.
     */
    @Override public String type(ChannelType channel)
    {
        return "video";
    }

    /**
     * Answers true when the game does not draw its own GUI for the channel. Any channel other than
     * Neutral and Helper, None included, falls through to the success flag. Before a load has
     * stored the flag it is false, so the answer is true.
     */
    @Override public boolean providesGUI(ChannelType channel)
    {
        if (channel == ChannelType.Neutral)
        {
            return !m_neutralVideoUsesGameGUI;
        }
        else if (channel == ChannelType.Helper)
        {
            return !m_helperVideoUsesGameGUI;
        }
        else
        {
            return !m_successVideoUsesGameGUI;
        }
    }

    /**
     * Maps Success, Helper and Neutral to their tag fields and any other channel to an empty
     * string.
     */
    @Override public String tags(ChannelType channel)
    {
        return (channel == ChannelType.Success) ? m_successTags : ((channel == ChannelType.Helper) ? m_helperTags : ((channel == ChannelType.Neutral) ? m_neutralTags : ""));
    }

    /**
     * Must run before any load or show call, because it sets m_activity, m_configured and m_ready
     * and starts the first fetch. If it is skipped or fails to configure, loads answer unavailable
     * and shows answer failed.
     */
    @Override public void onCreate(final Activity activity)
    {
        Log.d(CLASS_TAG, "onCreate");

        // Cleared first so that a failed metadata read below leaves the network unconfigured.
        m_accountId = null;

        try
        {
            // The lookup flags ask for metadata. If the app has no metadata bundle, the
            // dereference throws, the catch logs it, and the IDs keep their cleared or default
            // values.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

            m_accountId = ai.metaData.getString("fgl.inmobi.account_id");

            String strRewardedId = ai.metaData.getString("fgl.inmobi.rewarded_id");

            // The placement ID must be the letter L followed by digits: "L1234" parses to 1234. A
            // value without the prefix gives 0. Text after the L that is not a number makes
            // parseLong throw, which is caught below and leaves the previous value, 0 on a first
            // call.
            if ((strRewardedId != null) && (strRewardedId.startsWith("L")))
            {
                m_rewardedAdId = Long.parseLong(strRewardedId.substring(1));
            }
            else
            {
                m_rewardedAdId = 0;
            }
        }
        catch (Exception e)
        {
            Log.d(CLASS_TAG, "exception while reading the IDs: " + e.toString());
        }

        // Stay out of the way when AdApptr mediation is enabled
        boolean bAdApptrMediationEnabled = false;

        try
        {
            // Read in its own try so that a missing bundle here only leaves mediation disabled and
            // does not affect the IDs already read.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

            bAdApptrMediationEnabled = ai.metaData.getBoolean("fgl.adapptr.enabled", false);
        }
        catch (Exception e)
        {
        }

        // All three conditions are needed to take part. For example, an account ID "abc" with
        // placement "L0" parses to 0 and counts as not configured.
        if ((m_accountId != null) && (m_rewardedAdId != 0) && !bAdApptrMediationEnabled)
        {
            m_activity = activity;
            m_configured = true;

            Log.d(CLASS_TAG, "IDs found");

            try
            {
                Log.d(CLASS_TAG, "initialize InMobi for rewarded videos");

                InMobiSdk.init(m_activity, m_accountId);

                // The flag and the fetch start are set under the shared lock so that load and show
                // calls on other threads see m_ready and the fetch state change together.
                // doFetchInterstitial only posts a runnable here, so the ad itself is built later
                // on the UI thread.
                synchronized (FGLReceiver.mSync)
                {
                    m_ready = true;
                    Log.d(CLASS_TAG, "InMobi initialized and ready");

                    doFetchInterstitial();
                }
            }
            catch (Exception e)
            {
                Log.d(CLASS_TAG, "exception while initializing InMobi: " + e.toString());
            }
        }
        else
        {
            // The log message picks the reason: mediation wins when both it and a missing ID
            // apply.
            if (bAdApptrMediationEnabled)
            {
                Log.d(CLASS_TAG, "backing off due to AdApptr mediation");
            }
            else
            {
                Log.d(CLASS_TAG, "missing distributor ID or property ID, not configured");
            }
        }
    }

    /**
     * The lifecycle callbacks are empty: the ad object is not paused, resumed or released here.
     */
    @Override public void onDestroy(Activity activity)
    {
    }

    @Override public void onPause(Activity activity)
    {
    }

    @Override public void onResume(Activity activity)
    {
    }

    @Override public void onConfigurationChanged(Activity activity, Configuration newConfig)
    {
    }

    @Override public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data)
    {
       // Only logged; the result is not passed on anywhere.
       Log.d(CLASS_TAG, "onActivityResult");
    }

    @Override public boolean onBackPressed(final Activity activity)
    {
        // Always reports false for the back press.
        Log.d(CLASS_TAG, "onBackPressed");
        return false;
    }

    /**
     * Replaces any earlier listener. Pending events already parked are delivered to whichever
     * listener is set when they resolve.
     */
    @Override public void setListener(RewardNetworkListener listener)
    {
        m_listener = listener;
    }

    /**
     * Stores the success dialog text and reports the current ad state. With a known state the
     * listener hears ready or unavailable immediately; otherwise the request is parked in
     * m_successLoadPending until the fetch finishes. Every configured call creates a new
     * impression tracker, even when the answer is unavailable.
     */
    @Override public void loadSuccessAd(final Activity activity, String strAchievement, String strReward, boolean bUsesGameGUI)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_configured || (m_activity == null))
            {
                // When the network is unconfigured and no listener is set, nothing is logged or
                // reported.
                if (m_listener != null)
                {
                    Log.d(CLASS_TAG, "loadSuccessAd: not configured");
                    m_listener.successVideoUnavailable(this);
                }
            }
            else
            {
                m_strSuccessAchievement = strAchievement;
                // Null strings become empty so that showSuccessAd can build its prompt without
                // printing "null".
                if (m_strSuccessAchievement == null)
                {
                    m_strSuccessAchievement = "";
                }

                m_strSuccessReward = strReward;
                if (m_strSuccessReward == null)
                {
                    m_strSuccessReward = "";
                }

                m_successVideoUsesGameGUI = bUsesGameGUI;
                m_successImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // A known "not ready" state is answered as unavailable at once and no new fetch is
                // started; the state stays that way until doFetchInterstitial runs again, here
                // only from onCreate or after a dismissal.
                if (m_interstitialStateKnown)
                {
                    m_successLoadPending = false;

                    if (m_interstitialReady)
                    {
                        Log.d(CLASS_TAG, "loadSuccessAd: video ready");

                        if (m_listener != null)
                        {
                            m_listener.successVideoReady(this);
                        }
                    }
                    else
                    {
                        Log.d(CLASS_TAG, "loadSuccessAd: video not ready");

                        if (m_listener != null)
                        {
                            m_listener.successVideoUnavailable(this);
                        }

                        // The fail event goes to the tracker created a few lines above, so each
                        // failed load is counted once against its own impression.
                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
                    }
                }
                else
                {
                    Log.d(CLASS_TAG, "wait on service to load success video");

                    // A second call while the flag is set just overwrites the text and tracker;
                    // the listener still gets a single answer when the fetch resolves.
                    m_successLoadPending = true;
                }
            }
        }
    }

    /**
     * Shows the ad only if every gate passes: SDK ready, fetch result known and positive, ad
     * object present and reporting isReady, and an activity supplied. Otherwise the listener gets
     * successVideoFailed straight away. On success, the user first sees a confirmation dialog, and
     * playback starts only from its confirm action.
     */
    @Override public void showSuccessAd(final Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || (m_interstitial == null) || !m_interstitial.isReady() || (activity == null))
            {
                // The log only tells the two reasons apart by whether an ad object exists; every
                // failing gate leads to the same failure event.
                if (m_interstitial != null)
                {
                    Log.d(CLASS_TAG, "showSuccessAd: video not ready");
                }
                else
                {
                    Log.d(CLASS_TAG, "showSuccessAd: not configured");
                }

                if (m_listener != null)
                {
                    m_listener.successVideoFailed(this);
                }
            }
            else
            {
                // With a reward text of "50 coins" the prompt reads "Want 50 coins? Watch a short
                // video and it is yours."; an empty reward leaves "Want ? …". The title is the
                // stored achievement text.
                AdsorbUtils.showRewardedAdDialog(activity, m_strSuccessAchievement, "Want " + m_strSuccessReward + "? Watch a short video and it is yours.", "Ok",
                        new Runnable()
                        {
                            @Override public void run()
                            {
                                // The confirm runnable retakes the lock because it runs later,
                                // from the dialog, when the ad state may have changed since the
                                // checks above.
                                synchronized (FGLReceiver.mSync)
                                {
                                    try
                                    {
                                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_present", tag);
                                        // Set before show() so that callbacks fired during
                                        // playback are routed to the success channel.
                                        m_showingAs = ChannelType.Success;
                                        m_interstitial.show();
                                    }
                                    catch (Exception e)
                                    {
                                        Log.d(CLASS_TAG, "showSuccessAd: exception attempting to show video: " + e.toString());

                                        if (m_listener != null)
                                        {
                                            m_listener.successVideoFailed(InMobiRewardNetwork.this);
                                        }
                                    }
                                }
                            }
                        },
                        new Runnable()
                        {
                            // Cancelling the dialog counts as a failed video: no present event is
                            // logged and m_showingAs is left unchanged.
                            @Override public void run()
                            {
                                Log.e(CLASS_TAG, "user opted out");

                                if (m_listener != null)
                                {
                                    m_listener.successVideoFailed(InMobiRewardNetwork.this);
                                }
                            }
                        },
                        m_successVideoUsesGameGUI);
            }
        }
    }

    /**
     * Same flow as loadSuccessAd for the helper channel, storing four texts instead of two. Each
     * null text becomes empty, and the fail event is named "helper_display_fail".
     */
    @Override public void loadHelperAd(final Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean bUsesGameGUI)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_configured || (m_activity == null))
            {
                if (m_listener != null)
                {
                    Log.d(CLASS_TAG, "loadHelperAd: not configured");
                    m_listener.helperVideoUnavailable(this);
                }
            }
            else
            {
                m_strHelperCaption = strCaption;
                if (m_strHelperCaption == null)
                {
                    m_strHelperCaption = "";
                }

                m_strHelperEnticeText = strEnticeText;
                if (m_strHelperEnticeText == null)
                {
                    m_strHelperEnticeText = "";
                }

                m_strHelperReward = strReward;
                if (m_strHelperReward == null)
                {
                    m_strHelperReward = "";
                }

                m_strHelperButtonLabel = strButtonLabel;
                if (m_strHelperButtonLabel == null)
                {
                    m_strHelperButtonLabel = "";
                }

                m_helperVideoUsesGameGUI = bUsesGameGUI;
                m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // Answers from the known fetch state or parks the request in m_helperLoadPending,
                // exactly as the success channel does.
                if (m_interstitialStateKnown)
                {
                    m_helperLoadPending = false;

                    if (m_interstitialReady)
                    {
                        Log.d(CLASS_TAG, "loadHelperAd: video ready");

                        if (m_listener != null)
                        {
                            m_listener.helperVideoReady(this);
                        }
                    }
                    else
                    {
                        Log.d(CLASS_TAG, "loadHelperAd: video not ready");

                        if (m_listener != null)
                        {
                            m_listener.helperVideoUnavailable(this);
                        }

                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
                    }
                }
                else
                {
                    Log.d(CLASS_TAG, "wait on service to load helper video");

                    m_helperLoadPending = true;
                }
            }
        }
    }

    /**
     * Applies the same gates as showSuccessAd and reports helperVideoFailed when any of them
     * fails.
     */
    @Override public void showHelperAd(final Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || (m_interstitial == null) || !m_interstitial.isReady() || (activity == null))
            {
                if (m_interstitial != null)
                {
                    Log.d(CLASS_TAG, "showHelperAd: video not ready");
                }
                else
                {
                    Log.d(CLASS_TAG, "showHelperAd: not configured");
                }

                if (m_listener != null)
                {
                    m_listener.helperVideoFailed(this);
                }
            }
            else
            {
                // Unlike the success prompt, the helper dialog uses the caller's button label.
                // With a reward of "a hint" the body reads "Watch a short video and get a hint!".
                AdsorbUtils.showRewardedAdDialog(activity,
                        m_strHelperCaption,
                        "Watch a short video and get " + m_strHelperReward + "!",
                        m_strHelperButtonLabel,
                        new Runnable()
                        {
                            @Override public void run()
                            {
                                // The lock is retaken when the user confirms, because the dialog
                                // callback runs after this method has returned.
                                synchronized (FGLReceiver.mSync)
                                {
                                    try
                                    {
                                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_present", tag);
                                        // Marks the helper channel so that reward, dismissal and
                                        // failure callbacks reach the helper listener methods.
                                        m_showingAs = ChannelType.Helper;
                                        m_interstitial.show();
                                    }
                                    catch (Exception e)
                                    {
                                        Log.d(CLASS_TAG, "showHelperAd: exception attempting to show video: " + e.toString());

                                        if (m_listener != null)
                                        {
                                            m_listener.helperVideoFailed(InMobiRewardNetwork.this);
                                        }
                                    }
                                }
                            }
                        },
                        new Runnable()
                        {
                            // Cancelling counts as a helper failure, with no present event logged.
                            @Override public void run()
                            {
                                Log.e(CLASS_TAG, "user opted out");

                                if (m_listener != null)
                                {
                                    m_listener.helperVideoFailed(InMobiRewardNetwork.this);
                                }
                            }
                        },
                        m_helperVideoUsesGameGUI);
            }
        }
    }

    /**
     * Same flow as the other load methods for the neutral channel, storing a caption and a body
     * shown unchanged. Each null becomes empty, and the fail event is named
     * "neutral_display_fail".
     */
    @Override public void loadNeutralAd(final Activity activity, String strCaption, String strBody, boolean bUsesGameGUI)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_configured || (m_activity == null))
            {
                if (m_listener != null)
                {
                    Log.d(CLASS_TAG, "loadNeutralAd: not configured");
                    m_listener.neutralVideoUnavailable(this);
                }
            }
            else
            {
                m_strNeutralCaption = strCaption;
                if (m_strNeutralCaption == null)
                {
                    m_strNeutralCaption = "";
                }

                m_strNeutralBody = strBody;
                if (m_strNeutralBody == null)
                {
                    m_strNeutralBody = "";
                }

                m_neutralVideoUsesGameGUI = bUsesGameGUI;
                m_neutralImpressionTracker = AdsorbEvent.logImpression("rewarded", name());

                // Answers at once when the fetch result is known, otherwise parks the request in
                // m_neutralLoadPending.
                if (m_interstitialStateKnown)
                {
                    m_neutralLoadPending = false;

                    if (m_interstitialReady)
                    {
                        Log.d(CLASS_TAG, "loadNeutralAd: video ready");

                        if (m_listener != null)
                        {
                            m_listener.neutralVideoReady(this);
                        }
                    }
                    else
                    {
                        Log.d(CLASS_TAG, "loadNeutralAd: video not ready");

                        if (m_listener != null)
                        {
                            m_listener.neutralVideoUnavailable(this);
                        }

                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
                    }
                }
                else
                {
                    Log.d(CLASS_TAG, "wait on service to load neutral video");

                    m_neutralLoadPending = true;
                }
            }
        }
    }

    /**
     * Uses the same gate as the other show methods and reports neutralVideoFailed when any
     * condition fails.
     */
    @Override public void showNeutralAd(final Activity activity, final String tag)
    {
        synchronized (FGLReceiver.mSync)
        {
            if (!m_ready || !m_interstitialStateKnown || !m_interstitialReady || (m_interstitial == null) || !m_interstitial.isReady() || (activity == null))
            {
                if (m_interstitial != null)
                {
                    Log.d(CLASS_TAG, "showNeutralAd: video not ready");
                }
                else
                {
                    Log.d(CLASS_TAG, "showNeutralAd: not configured");
                }

                if (m_listener != null)
                {
                    m_listener.neutralVideoFailed(this);
                }
            }
            else
            {
                // The neutral dialog shows the stored caption and body as given, with a fixed "Ok"
                // button and no reward wording.
                AdsorbUtils.showRewardedAdDialog(activity, m_strNeutralCaption, m_strNeutralBody, "Ok",
                        new Runnable()
                        {
                            @Override public void run()
                            {
                                synchronized (FGLReceiver.mSync)
                                {
                                    try
                                    {
                                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_present", tag);
                                        // Routes the coming playback callbacks to the neutral
                                        // listener methods.
                                        m_showingAs = ChannelType.Neutral;
                                        m_interstitial.show();
                                    }
                                    catch (Exception e)
                                    {
                                        Log.d(CLASS_TAG, "showNeutralAd: exception attempting to show video: " + e.toString());

                                        if (m_listener != null)
                                        {
                                            m_listener.neutralVideoFailed(InMobiRewardNetwork.this);
                                        }
                                    }
                                }
                            }
                        },
                        new Runnable()
                        {
                            // Cancelling counts as a neutral failure, with no present event
                            // logged.
                            @Override public void run()
                            {
                                Log.e(CLASS_TAG, "user opted out");

                                if (m_listener != null)
                                {
                                    m_listener.neutralVideoFailed(InMobiRewardNetwork.this);
                                }
                            }
                        },
                        m_neutralVideoUsesGameGUI);
            }
        }
    }

    /**
     * Starts loading a new ad on the UI thread, so a caller on any thread only queues work. It
     * requires m_activity to be set, which only onCreate does on the configured path. The runnable
     * replaces m_interstitial, so callbacks from the previous ad object share the same fields and
     * routing.
     */
    void doFetchInterstitial()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                try
                {
                    Log.d(CLASS_TAG, "doFetchInterstitial");
                    synchronized (FGLReceiver.mSync)
                    {
                        // Cleared when the new load begins so that a load failure not tied to
                        // playback resolves the pending requests instead of being reported as a
                        // channel failure.
                        m_showingAs = ChannelType.None;

                        InMobiInterstitial.InterstitialAdListener listener = new InMobiInterstitial.InterstitialAdListener()
                        {
                            @Override public void onAdLoadSucceeded(final InMobiInterstitial ad)
                            {
                                Log.d(CLASS_TAG, "onAdLoadSucceeded");
                                reportInterstitialAsReady();
                            }

                            // If a channel is recorded as showing, the failure is reported as that
                            // channel's video failing, and the fetch state and pending flags are
                            // left as they are. With no channel showing, the state becomes known
                            // and unavailable, which answers every parked load request.
                            @Override public void onAdLoadFailed(final InMobiInterstitial ad, InMobiAdRequestStatus status)
                            {
                                Log.d(CLASS_TAG, "onAdLoadFailed with error: " + status.getMessage() + " and status code: " + status.getStatusCode());

                                synchronized (FGLReceiver.mSync)
                                {
                                    switch (m_showingAs)
                                    {
                                    case Success:
                                        if (m_listener != null)
                                        {
                                            m_listener.successVideoFailed(InMobiRewardNetwork.this);
                                        }
                                        break;

                                    case Helper:
                                        if (m_listener != null)
                                        {
                                            m_listener.helperVideoFailed(InMobiRewardNetwork.this);
                                        }
                                        break;

                                    case Neutral:
                                        if (m_listener != null)
                                        {
                                            m_listener.neutralVideoFailed(InMobiRewardNetwork.this);
                                        }
                                        break;

                                    default:
                                        reportInterstitialAsUnavailable();
                                        break;
                                    }
                                }
                            }

                            @Override public void onAdDisplayed(final InMobiInterstitial ad)
                            {
                                Log.d(CLASS_TAG, "onAdDisplayed");
                            }

                            @Override public void onUserLeftApplication(final InMobiInterstitial ad)
                            {
                                Log.d(CLASS_TAG, "onUserLeftApplication");
                            }

                            // Marks the end of a playback. The ad is treated as used up, the
                            // success event is logged and the dismissal is reported to the channel
                            // that was showing, and a new fetch is queued.
                            @Override public void onAdDismissed(final InMobiInterstitial ad)
                            {
                                Log.d(CLASS_TAG, "onAdDismissed");

                                synchronized (FGLReceiver.mSync)
                                {
                                    // The shown video is used up: loads wait for the next one.
                                    m_interstitialStateKnown = false;
                                    m_interstitialReady = false;

                                    // A dismissal with no channel recorded logs nothing and
                                    // notifies nobody, but still refetches.
                                    switch (m_showingAs)
                                    {
                                    case Success:
                                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_success");
                                        if (m_listener != null)
                                        {
                                            m_listener.successVideoDismissed(InMobiRewardNetwork.this);
                                        }
                                        break;

                                    case Helper:
                                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_success");
                                        if (m_listener != null)
                                        {
                                            m_listener.helperVideoDismissed(InMobiRewardNetwork.this);
                                        }
                                        break;

                                    case Neutral:
                                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_success");
                                        if (m_listener != null)
                                        {
                                            m_listener.neutralVideoDismissed(InMobiRewardNetwork.this);
                                        }
                                        break;
                                    default:
                                        break;
                                    }

                                    // Called while holding the lock; this is fine because
                                    // doFetchInterstitial only posts a runnable, which takes the
                                    // lock later on the UI thread.
                                    doFetchInterstitial();
                                }
                            }

                            @Override public void onAdInteraction(final InMobiInterstitial ad, final Map<Object, Object> params)
                            {
                                Log.d(CLASS_TAG, "onInterstitialInteraction with params: " + params);
                            }

                            // Grants the reward to the channel recorded as showing. m_showingAs
                            // still names that channel here because it is reset only when the next
                            // fetch's runnable runs. Each grant logs its event and reports 0.05 as
                            // ad income. With no channel recorded, the reward is neither granted
                            // nor logged.
                            @Override public void onAdRewardActionCompleted(final InMobiInterstitial ad, final Map<Object, Object> rewards)
                            {
                                Log.d(CLASS_TAG, "onIncentCompleted with rewards: " + rewards);
                                synchronized (FGLReceiver.mSync)
                                {
                                    switch (m_showingAs)
                                    {
                                    case Success:
                                        if (m_listener != null)
                                        {
                                            m_listener.successVideoRewardGranted(InMobiRewardNetwork.this);
                                        }
                                        AdsorbEvent.logEvent(m_successImpressionTracker, "reward_grant");
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;

                                    case Helper:
                                        if (m_listener != null)
                                        {
                                            m_listener.helperVideoRewardGranted(InMobiRewardNetwork.this);
                                        }
                                        AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_grant");
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;

                                    case Neutral:
                                        if (m_listener != null)
                                        {
                                            m_listener.neutralVideoRewardGranted(InMobiRewardNetwork.this);
                                        }
                                        AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_grant");
                                        PurchaseManager.reportAdIncome(m_activity, 0.05);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        };

                        // The listener above is passed into the new ad object, and load() begins
                        // the fetch that ends in one of the load callbacks.
                        m_interstitial = new InMobiInterstitial(m_activity, m_rewardedAdId, listener);
                        m_interstitial.load();
                    }
                }
                catch (Exception e)
                {
                    // A throw while building or loading the ad counts as an unavailable ad, so
                    // parked load requests are still answered.
                    Log.d(CLASS_TAG, "exception in doFetchInterstitial:" + e.toString());

                    reportInterstitialAsUnavailable();
                }
            }
        });
    }

    /**
     * Records a successful fetch and answers each parked load request with a ready event. Channels
     * without a pending flag are not notified; their next load call will see the known ready
     * state.
     */
    void reportInterstitialAsReady()
    {
        synchronized (FGLReceiver.mSync)
        {
            m_interstitialStateKnown = true;
            m_interstitialReady = true;

            // Each flag is cleared before the listener runs, so one fetch result answers a parked
            // request only once.
            if (m_successLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: success video ready");
                m_successLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.successVideoReady(this);
                }
            }

            if (m_helperLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: helper video ready");
                m_helperLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.helperVideoReady(this);
                }
            }

            if (m_neutralLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video ready");
                m_neutralLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.neutralVideoReady(this);
                }
            }
        }
    }

    /**
     * Records a failed fetch and answers each parked load request with an unavailable event. It
     * also logs a fail event against that channel's tracker.
     */
    void reportInterstitialAsUnavailable()
    {
        synchronized (FGLReceiver.mSync)
        {
            m_interstitialStateKnown = true;
            m_interstitialReady = false;

            if (m_successLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: success video unavailable");
                m_successLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.successVideoUnavailable(this);
                }
                // The fail event is logged even when no listener is set, so unavailability is
                // still counted.
                AdsorbEvent.logEvent(m_successImpressionTracker, "reward_display_fail", "Unavailable");
            }

            if (m_helperLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: helper video unavailable");
                m_helperLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.helperVideoUnavailable(this);
                }
                AdsorbEvent.logEvent(m_helperImpressionTracker, "helper_display_fail", "Unavailable");
            }

            if (m_neutralLoadPending)
            {
                Log.d(CLASS_TAG, "dispatch pending event: neutral video unavailable");
                m_neutralLoadPending = false;
                if (m_listener != null)
                {
                    m_listener.neutralVideoUnavailable(this);
                }
                AdsorbEvent.logEvent(m_neutralImpressionTracker, "neutral_display_fail", "Unavailable");
            }
        }
    }
}
