/*
 * Builds one offer cell in code as a vertical white card: a full-width image, the title, a
 * horizontal row of currency icon, credits, price term icon and price, then the description. It
 * only creates and exposes the child views, and the caller fills them and records the offer's id
 * through setAdId.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;

/**
 * One offer on the wall: its image, title, a row with the currency icon and credits, the type
 * icon and price, and the description. OffersRecyclerView fills the views.
 */
public class OfferItemView extends LinearLayout {

    private final ImageView offerImageView;
    private final TextView offerTitleTextView;
    private final ImageView offerCurrencyImageView;
    private final TextView offerCreditTextView;
    private final ImageView offerPriceTermImageView;
    private final TextView offerPriceTextView;
    private final TextView offerDescriptionTextView;
    private String adId;

    public OfferItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Scales 16 by WeltarenUtils.density, so a density of 2.0 gives 32 pixels, and the cast
        // truncates any fraction.
        int iconSize = (int) (16 * WeltarenUtils.density);

        offerImageView = new ImageView(context);
        // Keeps the image's aspect ratio, so at full width the wrap-content height follows the
        // bitmap's shape.
        offerImageView.setAdjustViewBounds(true);
        addView(offerImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        offerTitleTextView = new TextView(context);
        addView(offerTitleTextView);

        LinearLayout row = new LinearLayout(context);
        offerCurrencyImageView = new ImageView(context);
        row.addView(offerCurrencyImageView, new LayoutParams(iconSize, iconSize));
        offerCreditTextView = new TextView(context);
        // Width 0 with weight 1 gives the credits text all the space that the fixed-size icons and
        // the price leave, which pushes the price term icon and the price to the row's end.
        row.addView(offerCreditTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        offerPriceTermImageView = new ImageView(context);
        row.addView(offerPriceTermImageView, new LayoutParams(iconSize, iconSize));
        offerPriceTextView = new TextView(context);
        row.addView(offerPriceTextView);
        addView(row);

        offerDescriptionTextView = new TextView(context);
        addView(offerDescriptionTextView);
    }

    public ImageView getOfferImageView() {
        return offerImageView;
    }

    public TextView getOfferTitleTextView() {
        return offerTitleTextView;
    }

    public ImageView getOfferCurrencyImageView() {
        return offerCurrencyImageView;
    }

    public TextView getOfferCreditTextView() {
        return offerCreditTextView;
    }

    public ImageView getOfferPriceTermImageView() {
        return offerPriceTermImageView;
    }

    public TextView getOfferPriceTextView() {
        return offerPriceTextView;
    }

    public TextView getOfferDescriptionTextView() {
        return offerDescriptionTextView;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
