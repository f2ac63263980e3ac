package com.sysafen.sdk;

public class FGLReceiver {

    /** The lock that the reward networks share. */
    public static final Object mSync = new Object();
}
