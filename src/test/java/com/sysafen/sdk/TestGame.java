package com.sysafen.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests do in the game's place. */
public class TestGame {

    /** The offer-server stand-in, as a game's setting would name it. */
    public static final String OFFER_SERVER = new File("stubs/weltaren-server").toURI().toString();

    /** Sets the app's meta-data, as a game's manifest would. Values: key, value, key, value… */
    public static void setMetaData(Object... keysAndValues) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer)
                metaData.putInt((String) keysAndValues[i], (Integer) value);
            else if (value instanceof Boolean)
                metaData.putBoolean((String) keysAndValues[i], (Boolean) value);
            else
                metaData.putString((String) keysAndValues[i], (String) value);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
    }

    /** Runs the main thread's queue until condition holds, waiting for background work. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    /** Drops the WeltarenManager instance, so that the next one starts uninitialised. */
    public static void resetWeltarenManager() throws Exception {
        Field instance = WeltarenManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
