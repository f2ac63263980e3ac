package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A rewarded video network. The game forwards its activity's lifecycle, hands in its listener,
 * and loads then shows videos on the success, helper and neutral channels.
 */
public interface RewardNetwork
{
    String name();
    String type(ChannelType channel);
    boolean providesGUI(ChannelType channel);
    String tags(ChannelType channel);

    void onCreate(Activity activity);
    void onDestroy(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onConfigurationChanged(Activity activity, Configuration newConfig);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    boolean onBackPressed(Activity activity);

    void setListener(RewardNetworkListener listener);

    void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean bUsesGameGUI);
    void showSuccessAd(Activity activity, String tag);
    void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean bUsesGameGUI);
    void showHelperAd(Activity activity, String tag);
    void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean bUsesGameGUI);
    void showNeutralAd(Activity activity, String tag);
}
