/*
 * Wraps the Weltaren SDK as a process-wide singleton that keeps one popup ad loaded and also opens
 * an offerwall. Setup runs as a chain: onCreate reads a numeric app ID from manifest metadata and
 * calls Weltaren.init with this object as event listener. onInitialized then starts
 * WeltarenLaunchTask, which looks up the advertising ID on a background thread and, back on the
 * main thread, calls loadWeltarenPopupAd. The SDK answers through onReady, which marks the ad
 * ready; showing clears the ad object so that onClosePopup loads the next one. Availability
 * changes are pushed to the AdListener only when they happen, so a listener set after onReady
 * won't hear the current state.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenPopupAd;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;

public class WeltarenManager implements WeltarenEventListener, WeltarenCacheListener
{
    /**
     * Callback contract for the popup ad: availability transitions, the moment the popup shows,
     * and its close.
     */
    public static abstract class AdListener
    {
        public abstract void onAdAvailabilityChanged(boolean bIsAvailable);
        public abstract void onAdShowing();
        public abstract void onAdCompleted();
    }


    private static String TAG = "FGLSDK::WeltarenManager";

    /**
     * Created lazily on the first getInstance call and shared by every caller, so all the fields
     * below act as global state.
     */
    private static WeltarenManager mInstance;
    static public WeltarenManager getInstance()
    {
        if (mInstance == null) mInstance = new WeltarenManager();
        return mInstance;
    }

    /**
     * Last activity passed to onCreate; used for SDK calls, as the launch task's context, and for
     * posting work to the UI thread.
     */
    private Activity m_activity;
    private AdListener m_popupAdListener;

    /**
     * Current popup; set by loadWeltarenPopupAd and nulled right after a show, which is how
     * onClosePopup knows a new one must be loaded.
     */
    private WeltarenPopupAd m_weltarenPopupAd;

    private String m_appId;
    /**
     * Filled by getAdvertisingId only on a successful lookup and null otherwise, so the popup and
     * offerwall then receive null as the client ID rather than the "unknown" string that the
     * lookup returns.
     */
    private String m_advertisingId;

    /**
     * Set on the first onCreate call before any lookup, so a call that finds no app ID or fails in
     * Weltaren.init is not retried later; m_configured records whether init actually succeeded.
     */
    private boolean m_initialized;
    private boolean m_configured;
    /**
     * True between onReady and the next loadWeltarenPopupAd; it is compared before each change so
     * the listener hears only transitions, not repeats.
     */
    private boolean m_isPopupAdReady;


    /**
     * Returns whether the SDK was configured; later calls only swap in the new activity and return
     * the earlier result.
     */
    public boolean onCreate(Activity activity)
    {
        m_activity = activity;

        if (!m_initialized)
        {
            m_initialized = true;

            int appId = 0;
            try
            {
                // Any failure here, including absent metadata, leaves appId at 0 and skips
                // configuration; the value must be stored as an integer, because Bundle.getInt
                // returns the default for any other type.
                ApplicationInfo app = m_activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                appId = app.metaData.getInt("fgl.weltaren.appId", 0);
            }
            catch (Exception ignored)
            {
            }

            if (appId != 0)
            {
                // Weltaren takes the ID as a string, e.g. metadata 12345 becomes "12345".
                m_appId = Integer.toString(appId);
                m_isPopupAdReady = false;

                try
                {
                    Log.d(TAG, "initialize");
                    Weltaren.init(m_activity, m_appId, this);
                    // Set only if init did not throw; the SDK's onInitialized callback continues
                    // the setup.
                    m_configured = true;
                }
                catch (Throwable e) {
                    Log.d(TAG, "exception in onCreate: " + e.toString(), e);
                }
            }
        }

        return m_configured;
    }

    public void setPopupAdListener(AdListener adListener)
    {
        m_popupAdListener = adListener;
    }


// -----------------------------------------------------------------------------
// show weltaren popup ad

    private void loadWeltarenPopupAd()
    {
        try
        {
            Log.d(TAG, "load popup ad");
            // When a ready ad is being replaced, the listener is told it is gone before the flag
            // is cleared.
            if ((m_popupAdListener != null) && m_isPopupAdReady)
                m_popupAdListener.onAdAvailabilityChanged(false);
            m_isPopupAdReady = false;

            // Each call builds a fresh popup object, and this manager is registered as its cache
            // listener so onReady fires once get() has finished loading.
            m_weltarenPopupAd = Weltaren.getWeltarenPopupAd(m_activity, m_appId, false);
            m_weltarenPopupAd.setClientId(m_advertisingId);
            m_weltarenPopupAd.setWeltarenAdType(WeltarenAdType.AUTO_SELECT);
            m_weltarenPopupAd.setWeltarenCacheListener(this);
            m_weltarenPopupAd.get();
        }
        catch (Throwable e) {
            Log.d(TAG, "exception in loadWeltarenPopupAd: " + e.toString(), e);
        }
    }

    public boolean isWeltarenPopupAdReady()
    {
        // All four must hold; since m_weltarenPopupAd becomes null right after a show, this turns
        // false once an ad is shown even though m_isPopupAdReady stays true until the next load.
        return (m_initialized && m_configured && (m_weltarenPopupAd != null) && m_isPopupAdReady);
    }

    public void showWeltarenPopupAd()
    {
        if (m_activity != null)
        {
            // The show is posted to the UI thread, so this method returns before the popup
            // appears.
            m_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Log.d(TAG, "show popup ad");
                        if (m_weltarenPopupAd != null)
                            m_weltarenPopupAd.show();
                        // Clearing the reference marks the ad as used; onClosePopup relies on this
                        // to start the next load.
                        m_weltarenPopupAd = null;
                    }
                    catch (Throwable e)  {
                        Log.d(TAG, "exception in showWeltarenPopupAd: " + e.toString(), e);
                    }
                }
            });
        }
    }


// -----------------------------------------------------------------------------
// offerwall

    public void showWeltarenOfferwall(final Activity activity)
    {
        // Does nothing until onCreate has stored an activity; the offers open over the activity
        // passed in, not the stored one.
        if (m_activity != null)
        {
            m_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Log.d(TAG, "show offerwall");
                        Weltaren.showOffers(activity, m_appId, m_advertisingId);
                    }
                    catch (Throwable e)  {
                        Log.d(TAG, "exception in showWeltarenOfferwall: " + e.toString(), e);
                    }
                }
            });
        }
    }


// -----------------------------------------------------------------------------
// advertising ID

    private String getAdvertisingId(Context context)
    {
        // Returns the cached ID when present; otherwise it queries AdvertisingIdClient, which
        // blocks and must not run on the main thread, hence the call from WeltarenLaunchTask. Any
        // failure or null ID yields "unknown", and only a real ID is cached.
        try
        {
            String advertisingId = null;

            if (m_advertisingId == null)
            {
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "exception getting advertising ID: " + e.toString());
                }

                if (advertisingId != null)
                {
                    Log.d(TAG, "advertising ID obtained");
                    m_advertisingId = advertisingId;
                }
            }
            else
            {
                Log.d(TAG, "using cached advertising ID");
                advertisingId = m_advertisingId;
            }

            if (advertisingId == null)
                advertisingId = "unknown";

            return advertisingId;
        }
        catch (Error er)
        {
            Log.e(TAG, "error in getAdvertisingId: " + er.toString());
        	er.printStackTrace();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "exception in getAdvertisingId: " + ex.toString());
            ex.printStackTrace();
        }

        return "unknown";
    }


// -----------------------------------------------------------------------------
// WeltarenEventListener implementation

    @Override
    public void onInitialized()
    {
        Log.d(TAG, "onInitialized");

        // start task to get advertising ID and ask for ads
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new WeltarenLaunchTask(m_activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new WeltarenLaunchTask(m_activity).execute();
    }

    @Override
    public void onError(WeltarenError weltarenError) {
        Log.d(TAG, "onError: " + weltarenError.name());
    }

    @Override
    public void onShowOffers() {
        Log.d(TAG, "onShowOffers");
    }

    @Override
    public void onCloseOffers() {
        Log.d(TAG, "onCloseOffers");
    }

    @Override
    public void onShowPopup() {
        Log.d(TAG, "onShowPopup");

        if (m_popupAdListener != null)
            m_popupAdListener.onAdShowing();
    }

    @Override
    public void onClosePopup()
    {
        Log.d(TAG, "onClosePopup");
        // Reload only when showWeltarenPopupAd has cleared the shown ad; a non-null reference
        // means a popup is already loading or loaded.
        if (m_weltarenPopupAd == null)
            loadWeltarenPopupAd();

        if (m_popupAdListener != null)
            m_popupAdListener.onAdCompleted();
    }

    @Override
    public void onShowWoobProDialog() {
        Log.d(TAG, "onShowWoobProDialog");
    }

    @Override
    public void onCloseWoobProDialog() {
        Log.d(TAG, "onCloseWoobProDialog");
    }


// -----------------------------------------------------------------------------
// WeltarenCacheListener implementation

    @Override
    public void onReady()
    {
        Log.d(TAG, "onReady");
        // Availability is reported only on the false-to-true transition; repeated onReady calls
        // stay silent.
        if ((m_popupAdListener != null) && !m_isPopupAdReady)
            m_popupAdListener.onAdAvailabilityChanged(true);
        m_isPopupAdReady = true;
    }


// -----------------------------------------------------------------------------
// launch task

    // this happens asyncly since it takes time for Google API to get advertising ID
    class WeltarenLaunchTask extends AsyncTask<String, Void, String>
    {
        /**
         * Activity captured when onInitialized ran; held for the task's lifetime.
         */
        Context m_context;

        WeltarenLaunchTask(Context context)
        {
            m_context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return getAdvertisingId(m_context);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; the returned ID is ignored here because loadWeltarenPopupAd
            // reads m_advertisingId, which is set only when a real ID was found.
            loadWeltarenPopupAd();
        }
    }
}
