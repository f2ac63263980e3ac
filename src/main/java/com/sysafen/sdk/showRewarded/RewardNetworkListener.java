/*
 * Five callbacks for each of the three channels: ready, unavailable, failed, dismissed and reward
 * granted. Each receives the network that raised it, so one listener can serve several networks.
 */
package com.sysafen.sdk.showRewarded;

/** What a reward network reports to the game, per channel. */
public interface RewardNetworkListener
{
    void successVideoReady(RewardNetwork network);
    void successVideoUnavailable(RewardNetwork network);
    void successVideoFailed(RewardNetwork network);
    void successVideoDismissed(RewardNetwork network);
    void successVideoRewardGranted(RewardNetwork network);

    void helperVideoReady(RewardNetwork network);
    void helperVideoUnavailable(RewardNetwork network);
    void helperVideoFailed(RewardNetwork network);
    void helperVideoDismissed(RewardNetwork network);
    void helperVideoRewardGranted(RewardNetwork network);

    void neutralVideoReady(RewardNetwork network);
    void neutralVideoUnavailable(RewardNetwork network);
    void neutralVideoFailed(RewardNetwork network);
    void neutralVideoDismissed(RewardNetwork network);
    void neutralVideoRewardGranted(RewardNetwork network);
}
