package com.sysafen.adsorb.tracking;

/**
 * One ad impression: the ad type and network it was started for, numbered in the order started.
 */
public class ImpressionTracker {

    private static int lastId = 0;

    private final int id;
    private final String adType;
    private final String network;

    public ImpressionTracker(String adType, String network) {
        synchronized (ImpressionTracker.class) {
            id = ++lastId;
        }
        this.adType = adType;
        this.network = network;
    }

    @Override
    public String toString() {
        return "impression " + id + " (" + adType + ", " + network + ")";
    }
}
