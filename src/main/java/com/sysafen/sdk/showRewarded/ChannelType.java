/*
 * The channels that RewardNetwork's per-channel queries take: the success, helper and neutral
 * channels of its load and show calls, plus None.
 */
package com.sysafen.sdk.showRewarded;

public enum ChannelType
{
    None,
    Success,
    Helper,
    Neutral
}
