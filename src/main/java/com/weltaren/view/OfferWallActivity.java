/*
 * Shows the offer wall as an OffersRecyclerView and fetches the offers for the app and client ids
 * from the starting intent on a pool thread, handing the result back on the UI thread. The column
 * count follows the orientation at creation and on configuration changes, and the Weltaren
 * listener hears when the wall opens, closes or fails to load.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.RecyclerView.OffersRecyclerView;

/** The offer wall: the app's offers in a staggered grid, two columns upright and three on the side. */
public class OfferWallActivity extends Activity {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_CLIENT_ID = "clientId";

    private static final String TAG = "OfferWallActivity";

    private OffersRecyclerView offersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Weltaren.getListener().onShowOffers();

        offersView = new OffersRecyclerView(this, numberOfColumns(getResources().getConfiguration()));
        setContentView(offersView);

        final String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        final String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        // fetchOffers runs on a pool thread, and its result or error returns through runOnUiThread
        // because offersView and the listener are touched only on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    final WeltarenOffer[] offers = WeltarenUtils.fetchOffers(appId, clientId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            offersView.setAdsData(offers);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "offers not loaded: " + e);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Weltaren.getListener().onError(WeltarenError.SERVER_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself, and the
        // grid then follows the new orientation.
        offersView.setNumberOfColumns(numberOfColumns(newConfig));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Weltaren.getListener().onCloseOffers();
    }

    /** Opens the offer that was tapped at location, the centre of its view on screen. */
    public void offerWallItemClicked(WeltarenOffer offer, int[] location) {
        if (Weltaren.verbose)
            Log.i(TAG, "offer " + offer.getAdId() + " tapped at " + location[0] + "," + location[1]);
        WeltarenUtils.openOffer(this, offer);
    }

    static int numberOfColumns(Configuration configuration) {
        // Landscape gives 3 columns, and portrait or undefined orientation gives 2.
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
    }
}
