/*
 * Builds an immutable offer from one JSON object of the offer server, failing on missing required
 * keys and defaulting the optional ones, and resolves its image and click URLs against the base
 * URL before the getters expose them.
 */
package com.weltaren.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * One offer from the offer server. Image and click URLs in the server's JSON may be relative to
 * the URL the offers were read from.
 */
public class WeltarenOffer {

    private final String adId;
    private final String title;
    private final String description;
    private final WeltarenAdType type;
    private final String squareImageUrl;
    private final String currencyImageUrl;
    private final String clickUrl;
    private final int credits;
    private final int accumulationOfferPoints;
    private final boolean isOfferForAccumulation;
    private final boolean isApkOffer;
    private final double price;

    public WeltarenOffer(JSONObject json, String baseUrl) throws JSONException {
        // getString throws JSONException when adId, title, type, squareImageUrl or clickUrl is
        // absent, so one incomplete offer aborts the whole constructor.
        adId = json.getString("adId");
        title = json.getString("title");
        description = json.optString("description");
        // valueOf throws IllegalArgumentException for any type name that does not match a
        // WeltarenAdType constant exactly.
        type = WeltarenAdType.valueOf(json.getString("type"));
        squareImageUrl = resolve(baseUrl, json.getString("squareImageUrl"));
        // A missing currency image gives null here, and resolve passes null through unchanged.
        currencyImageUrl = resolve(baseUrl, json.optString("currencyImageUrl", null));
        clickUrl = resolve(baseUrl, json.getString("clickUrl"));
        credits = json.optInt("credits");
        accumulationOfferPoints = json.optInt("accumulationOfferPoints");
        isOfferForAccumulation = json.optBoolean("isOfferForAccumulation");
        isApkOffer = json.optBoolean("isApkOffer");
        price = json.optDouble("price", 0);
    }

    /**
     * Resolves url by URI rules: with a base path of /api/offers, img/a.png becomes /api/img/a.png
     * on the same host, while an absolute url stays as it is; a null on either side skips
     * resolving.
     */
    private static String resolve(String baseUrl, String url) {
        if ((baseUrl == null) || (url == null))
            return url;
        return URI.create(baseUrl).resolve(url).toString();
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public WeltarenAdType getType() {
        return type;
    }

    public String getSquareImageUrl() {
        return squareImageUrl;
    }

    public String getCurrencyImageUrl() {
        return currencyImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getCredits() {
        return credits;
    }

    public int getAccumulationOfferPoints() {
        return accumulationOfferPoints;
    }

    public boolean getIsOfferForAccumulation() {
        return isOfferForAccumulation;
    }

    public boolean getIsApkOffer() {
        return isApkOffer;
    }

    public double getPrice() {
        return price;
    }
}
