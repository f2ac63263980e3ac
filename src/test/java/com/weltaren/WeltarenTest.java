package com.weltaren;

import static com.sysafen.sdk.TestGame.OFFER_SERVER;
import static com.sysafen.sdk.TestGame.await;
import static com.sysafen.sdk.TestGame.resetWeltarenManager;
import static com.sysafen.sdk.TestGame.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltaren.imagecache.ImageLoader;
import com.weltaren.imagecache.ImageOptions;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeltarenTest {

    @Test
    public void offerJsonResolvesUrlsAgainstTheServer() throws Exception {
        WeltarenOffer offer = new WeltarenOffer(new JSONObject("{adId: '9', title: 'Survey', type: 'SURVEY',"
                + " squareImageUrl: 'img/a.png', clickUrl: 'https://offers.test/9', credits: 70}"),
                "file:/srv/weltaren/offers.json?appId=7");
        assertEquals(WeltarenAdType.SURVEY, offer.getType());
        assertEquals("file:/srv/weltaren/img/a.png", offer.getSquareImageUrl());
        assertEquals("https://offers.test/9", offer.getClickUrl());
        assertNull(offer.getCurrencyImageUrl());
        assertEquals(70, offer.getCredits());
    }

    @Test
    public void imageLoaderServesASecondLoadFromItsCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        final List<Boolean> fromCache = new ArrayList<Boolean>();
        final String uri = OFFER_SERVER + "img/coin.png";
        for (int i = 0; i < 2; i++) {
            ImageLoader.load(view, uri, 0, (imageView, bitmap, loadedUri, loadedFromCache) -> fromCache.add(loadedFromCache),
                    new ImageOptions(1, 2, 3, 4));
            final int loads = i + 1;
            await(() -> fromCache.size() == loads);
        }
        assertEquals("[false, true]", fromCache.toString());
        assertEquals(2, view.getPaddingTop());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(0xFFF9A825, shown.getPixel(16, 16));
    }
}
