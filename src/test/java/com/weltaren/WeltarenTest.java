/*
 * Tests the Weltaren offer wall from start to end against the offer directory named by
 * OFFER_SERVER, plus the offer model and the image loader on their own. openOfferWall follows the
 * game's path: it initialises a fresh WeltarenManager, waits until a popup ad is ready, asks for
 * the offer wall, and builds OfferWallActivity from the intent the game started. The wall tests
 * then find items by title and check clicks, column counts after rotation, lifecycle logs, text,
 * and icon colours sampled at the bitmap's centre. The remaining tests check relative URL
 * resolution in offer JSON and that a second image load is served from cache.
 */
package com.weltaren;

import static com.sysafen.sdk.TestGame.OFFER_SERVER;
import static com.sysafen.sdk.TestGame.await;
import static com.sysafen.sdk.TestGame.resetWeltarenManager;
import static com.sysafen.sdk.TestGame.idle;
import static com.sysafen.sdk.TestGame.resetWeltarenManager;
import static com.sysafen.sdk.TestGame.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sysafen.sdk.WeltarenManager;

import com.weltaren.imagecache.ImageLoader;
import com.weltaren.imagecache.ImageOptions;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.OfferWallActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WeltarenTest {

    private Activity game;
    /**
     * The controller is kept so that tests can drive the wall's later lifecycle, such as a
     * configuration change or destruction.
     */
    private ActivityController<OfferWallActivity> wall;
    /**
     * This is the first child of the wall's content view, and each of its children wraps one
     * offer.
     */
    private ViewGroup grid;

    /** J3's init, then the game opens the offer wall and the wall shows the server's offers. */
    private void openOfferWall() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        setMetaData("fgl.weltaren.appId", 7, Weltaren.SERVER_URL, OFFER_SERVER);
        // The singleton must be dropped after the meta-data is set, or getInstance could return a
        // manager configured by an earlier test.
        resetWeltarenManager();
        final WeltarenManager manager = WeltarenManager.getInstance();
        manager.onCreate(game);
        // A ready popup ad shows that the manager has loaded the server's offers.
        await(() -> manager.isWeltarenPopupAdReady());
        manager.showWeltarenOfferwall(game);
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The wall is handed the device's advertising id as its client id.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), intent.getStringExtra(OfferWallActivity.EXTRA_CLIENT_ID));
        // A started activity is only recorded, so the test builds the wall itself from that same
        // intent.
        wall = Robolectric.buildActivity(OfferWallActivity.class, intent).setup();
        grid = (ViewGroup) ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0);
        // The wall loads its offers asynchronously, so the grid starts out empty.
        await(() -> grid.getChildCount() > 0);
    }

    private OfferItemView item(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is a wrapper whose first child is the OfferItemView.
            OfferItemView item = (OfferItemView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (item.getOfferTitleTextView().getText().toString().equals(title))
                return item;
        }
        // An AssertionError fails the test and names the missing title.
        throw new AssertionError(title + " not shown");
    }

    private static int centre(ImageView icon) {
        // The image must hold a BitmapDrawable; the pixel at the bitmap's centre is returned as an
        // ARGB int and compared exactly.
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void offerWallOpensATappedOfferTurnsAndCloses() throws Exception {
        openOfferWall();
        ((View) item("Install Puzzle Town").getParent()).performClick();
        assertEquals(OFFER_SERVER + "click/2", shadowOf(wall.get()).getNextStartedActivity().getDataString());

        Configuration landscape = new Configuration(wall.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        wall.configurationChange(landscape);
        idle();
        Set<Integer> columns = new HashSet<Integer>();
        for (int i = 0; i < grid.getChildCount(); i++)
            columns.add(grid.getChildAt(i).getLeft());
        // In landscape, the items spread over three distinct left edges, that is, three columns.
        assertEquals(3, columns.size());

        wall.pause().stop().destroy();
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FGLSDK::WeltarenManager"))
            logged.add(log.msg);
        // The manager logs "onShowOffers" when the wall opens and "onCloseOffers" when it is
        // destroyed.
        assertTrue(logged.containsAll(Arrays.asList("onShowOffers", "onCloseOffers")));
    }

    @Test
    public void offerItemsShowCreditsOrPointsTypeIconsAndDescriptions() throws Exception {
        openOfferWall();
        OfferItemView video = item("Watch a trailer");
        assertEquals("25", video.getOfferCreditTextView().getText().toString());
        // The video offer's description view is GONE, while the install offer's view below is
        // VISIBLE.
        assertEquals(View.GONE, video.getOfferDescriptionTextView().getVisibility());
        assertEquals(0xFF1565C0, centre(video.getOfferPriceTermImageView()));
        assertEquals("Free", video.getOfferPriceTextView().getText().toString());

        // The item view fills its wrapper's whole width.
        assertEquals(((View) video.getParent()).getWidth(), video.getWidth());

        OfferItemView apk = item("Install Puzzle Town");
        assertEquals(View.VISIBLE, apk.getOfferDescriptionTextView().getVisibility());
        assertEquals(0xFF2E7D32, centre(apk.getOfferPriceTermImageView()));

        OfferItemView accumulation = item("Reach level 10");
        // Large credit values are shown with a grouping separator.
        assertEquals("1,250", accumulation.getOfferCreditTextView().getText().toString());
        assertEquals(0xFFEF6C00, centre(accumulation.getOfferPriceTermImageView()));
        // The currency icon arrives asynchronously, so the test waits for it before sampling the
        // colour.
        await(() -> video.getOfferCurrencyImageView().getDrawable() != null);
        assertEquals(0xFFF9A825, centre(video.getOfferCurrencyImageView()));
    }

    @Test
    public void offerJsonResolvesUrlsAgainstTheServer() throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, which keeps the inline JSON
        // short.
        WeltarenOffer offer = new WeltarenOffer(new JSONObject("{adId: '9', title: 'Survey', type: 'SURVEY',"
                + " squareImageUrl: 'img/a.png', clickUrl: 'https://offers.test/9', credits: 70}"),
                "file:/srv/weltaren/offers.json?appId=7");
        assertEquals(WeltarenAdType.SURVEY, offer.getType());
        // The relative "img/a.png" resolves against the offers URL's directory, so
        // "offers.json?appId=7" is replaced by "img/a.png".
        assertEquals("file:/srv/weltaren/img/a.png", offer.getSquareImageUrl());
        assertEquals("https://offers.test/9", offer.getClickUrl());
        // An offer without a currency image gives null rather than a resolved base URL.
        assertNull(offer.getCurrencyImageUrl());
        assertEquals(70, offer.getCredits());
    }

    @Test
    public void imageLoaderServesASecondLoadFromItsCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        final List<Boolean> fromCache = new ArrayList<Boolean>();
        final String uri = OFFER_SERVER + "img/coin.png";
        // The same URI is loaded twice into the same view; the callback's last argument records
        // whether each load came from cache.
        for (int i = 0; i < 2; i++) {
            ImageLoader.load(view, uri, 0, (imageView, bitmap, loadedUri, loadedFromCache) -> fromCache.add(loadedFromCache),
                    new ImageOptions(1, 2, 3, 4));
            // A final copy of i for the lambda; each pass waits until its own callback has run.
            final int loads = i + 1;
            await(() -> fromCache.size() == loads);
        }
        assertEquals("[false, true]", fromCache.toString());
        // The second ImageOptions value ends up as the view's top padding.
        assertEquals(2, view.getPaddingTop());
        assertEquals(0xFFF9A825, centre(view));
    }
}
