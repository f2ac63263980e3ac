/*
 * Shows offers in a vertical staggered grid, one card per offer, on a black background with a
 * fixed gap around each card. setAdsData replaces the backing list and asks the adapter to rebind.
 * The adapter reads that same list for its count, for binding and for clicks, so the list held at
 * click time decides which offer is opened. Each holder wraps one OfferItemView in a LinearLayout,
 * and binding fills its texts and starts asynchronous loads for the offer image, the currency icon
 * and the offer-type icon. A click reports the offer and the card's on-screen centre to the host
 * activity.
 */
package com.weltaren.view.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.BitmapCallback;
import com.weltaren.ImageFetcher;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.ImageLoadCallback;
import com.weltaren.imagecache.ImageLoader;
import com.weltaren.imagecache.ImageOptions;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.PriceFormatter;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.OfferWallActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Vertical staggered grid of WeltarenOffer items. Clicks cast the host to OfferWallActivity, so it
 * must be one.
 */
public class OffersRecyclerView extends RecyclerView {

    /**
     * Host activity, used as the context for image loads and as the target of click reports.
     */
    private Activity activity;
    /**
     * Backing list shared by the adapter and the click handler; setAdsData swaps in a new list
     * rather than editing this one.
     */
    private ArrayList<WeltarenOffer> offers;
    /**
     * Kept so that setNumberOfColumns can change the span count after construction.
     */
    private StaggeredGridLayoutManager layoutManager;
    private OfferAdapter adapter;
    /**
     * 5 dp in pixels, computed once at class initialisation. With a density of 2 this is 10 px, so
     * WeltarenUtils.density must be set before this class is first used.
     */
    private final static int itemSpacing = (int) (5 * WeltarenUtils.density);

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================
    public OffersRecyclerView(Activity act, int numberOfColumns) {
        super(act);

        activity = act;
        offers = new ArrayList<WeltarenOffer>();

        // set the layout params of the container of the recycler view
        LayoutParams recyclerViewLPs = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fills the parent in both directions.
        setLayoutParams(recyclerViewLPs);
        setHasFixedSize(false);
        setItemAnimator(new DefaultItemAnimator());
        // Each card gets itemSpacing on all four sides, so neighbouring cards end up two gaps
        // apart.
        addItemDecoration(new SpacingItemDecoration(itemSpacing));
        setBackgroundColor(0xFF000000);
        // vertical orientation
        layoutManager = new StaggeredGridLayoutManager(numberOfColumns, 1);
        setLayoutManager(layoutManager);

        // create the adapter
        adapter = new OfferAdapter();
        // The adapter reads offers through the outer instance, so the grid starts with the empty
        // list and shows nothing until setAdsData is called.
        setAdapter(adapter);
    }

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setNumberOfColumns(int numOfColumns) {
        // Acts on the existing layout manager; the adapter and the data stay as they are.
        layoutManager.setSpanCount(numOfColumns);
    }

    public void setAdsData(WeltarenOffer[] weltarenOffers) {

        // A fresh list is built on each call, so earlier offers are dropped. The array's elements
        // are copied into it, so later changes to the caller's array do not show here, and an
        // empty array gives an empty grid.
        offers = new ArrayList<WeltarenOffer>();

        for (WeltarenOffer offer : weltarenOffers) {
            offers.add(offer);
        }

        // Gives no per-item change information, so every visible card is bound again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the offer's square image into the card's image view, with the two paddings passed to
     * ImageOptions in the order left, top, right, bottom.
     */
    private void loadOfferImage(WeltarenOffer offer, OfferItemView offerItemView, int leftRightDefaultBGPadding, int topBottomDefaultBGPadding) {

        ImageLoader.load(offerItemView.getOfferImageView(), offer.getSquareImageUrl(), 0, new ImageLoadCallback() {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String uri, boolean loadedFromCache) {
                // Only freshly fetched images animate: they grow from zero to full size about
                // their centre over 300 ms with an overshoot. Cached images appear at once.
                if (!loadedFromCache) {
                    // zoom in animation
                    ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
                } else
                    Log.i("WeltarenRecyclerViewStaggeredGridView", "loadedFromCache: " + loadedFromCache);
            }

        }, new ImageOptions(leftRightDefaultBGPadding, topBottomDefaultBGPadding, leftRightDefaultBGPadding, topBottomDefaultBGPadding));
    }

    // =========================================================================
    // Inner classes
    // =========================================================================
    public class SpacingItemDecoration extends ItemDecoration {

        /**
         * Inset in pixels, applied to every side of every item.
         */
        private int space;

        public SpacingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, State state) {

            // Uses the same inset on all sides, so with 10 px the gap between two neighbouring
            // cards is 20 px and the gap to the grid edge is 10 px.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;

        }
    }

    // =========================================================================
    // Inner class -> OffersRecyclerView
    // Implementation of ViewHolder
    //
    public class OfferViewHolder extends ViewHolder {

        /**
         * Created once per holder and reused for every offer later bound to it.
         */
        private OfferItemView offerItemView;

        public OfferViewHolder(LinearLayout parentLayout) {
            // The LinearLayout is the holder's root item view, and the card is added inside it.
            super(parentLayout);

            Context context = parentLayout.getContext();

            // create the view
            offerItemView = new OfferItemView(context);

            // Add a callback for a user click on the layout
            setupClickListener(parentLayout);

            // Add a layout for the view
            addItemView(parentLayout);

        }

        // =========================================================================
        // PRIVATE METHODS
        // =========================================================================

        private void setupClickListener(LinearLayout parentLayout) {

            // The listener sits on the wrapping layout, so a click anywhere in the row opens the
            // offer.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Weltaren.verbose)
                        Log.i("WeltarenRecyclerViewStaggeredGridView", "item clicked position");

                    // -1 while the holder is bound to no item, as during a relayout after a data
                    // change: there is no offer to open.
                    int position = getAdapterPosition();
                    if (position == -1)
                        return;

                    int[] location = new int[2];
                    offerItemView.getLocationOnScreen(location);

                    // Moves the point to the card's centre; for example, a card at (100, 200)
                    // measuring 300 by 400 gives (250, 400).
                    location[0] += offerItemView.getMeasuredWidth() / 2;
                    location[1] += offerItemView.getMeasuredHeight() / 2;

                    ((OfferWallActivity) activity).offerWallItemClicked(offers.get(position), location);
                }
            });

        }

        private void addItemView(LinearLayout parentLayout) {
            // Must run after the card is created in the constructor, since getItemView returns
            // that card.
            parentLayout.addView(getItemView());
        }

        // =========================================================================
        // PUBLIC METHODS
        // =========================================================================
        public OfferItemView getItemView() {
            return offerItemView;
        }

    }

    // =========================================================================
    // Inner class -> OffersRecyclerView
    // Implementation of Adapter<OfferViewHolder>
    //
    public class OfferAdapter extends Adapter<OfferViewHolder> {

        @Override
        public int getItemCount() {
            // Read from the current list, so the count follows the latest setAdsData call.
            return offers.size();
        }

        @Override
        public void onBindViewHolder(final OfferViewHolder offerViewHolder, int position) {
            // get the offer
            final WeltarenOffer offer = offers.get(position);

            // get the view
            OfferItemView offerItemView = offerViewHolder.getItemView();

            // Image insets come from the screen width by integer division; for example, 1080 px
            // gives 77 and 135.
            final int leftRightDefaultBGPadding = WeltarenUtils.screenWidth / 14;
            final int topBottomDefaultBGPadding = WeltarenUtils.screenWidth / 8;
            boolean isOfferForAccumulation = offer.getIsOfferForAccumulation();

            TextView offerTitleTV = offerItemView.getOfferTitleTextView();
            // Every text, colour and visibility is set again on each bind, since the card may
            // still show the offer it held before.
            offerTitleTV.setText(offer.getTitle());
            offerTitleTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            // set the image
            loadOfferImage(offer, offerItemView, leftRightDefaultBGPadding, topBottomDefaultBGPadding);

            // set the currency icon
            final ImageView offerCurrencyIV = offerItemView.getOfferCurrencyImageView();
            // The currency icon is loaded only for non-accumulation offers; otherwise it is
            // cleared, so that a rebound view shows no earlier offer's icon.
            if (!isOfferForAccumulation) {
                if (Weltaren.verbose)
                    Log.i("WeltarenRecyclerViewStaggeredGridView", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
                // Loads the currency icon asynchronously, and the callbacks write to the captured
                // image view when the load finishes.
                WeltarenUtils.loadBitmap(activity, offer.getCurrencyImageUrl(), new BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap) {

                        offerCurrencyIV.setImageBitmap(responseBitmap);

                    }

                    @Override
                    public void onFailure() {

                        // On failure a fallback image is shown over a solid colour. A
                        // LayerDrawable draws its first layer first, so the colour sits beneath
                        // the bitmap. If the fallback also fails, the view is left as it was.
                        ImageFetcher.fetchImage(activity, "ic_loading.png", new BitmapCallback() {

                            @Override
                            public void onBitmapLoaded(Bitmap responseBitmap) {
                                Drawable[] drawables = new Drawable[2];
                                drawables[0] = new ColorDrawable(0xFF075687);
                                drawables[1] = new BitmapDrawable(responseBitmap);

                                LayerDrawable layerDrawable = new LayerDrawable(drawables);

                                offerCurrencyIV.setImageDrawable(layerDrawable);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                });
            } else {
                offerCurrencyIV.setImageDrawable(null);
            }

            // set the weltaren credit
            DecimalFormat format = new DecimalFormat();
            // Whole values print without a decimal separator; for example, 50.0 prints as 50.
            format.setDecimalSeparatorAlwaysShown(false);
            String creditToShow;
            // Uses the same test as isOfferForAccumulation above: accumulation offers show their
            // points, and the others show their credits.
            if (offer.getIsOfferForAccumulation()) {
                creditToShow = format.format(offer.getAccumulationOfferPoints());
            } else {
                creditToShow = format.format(offer.getCredits());
            }
            TextView offerCreditTV = offerItemView.getOfferCreditTextView();
            offerCreditTV.setText(creditToShow);
            offerCreditTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            offerCreditTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // Display the icon for the type of offer
            if (offer.getIsApkOffer()) {
                // APK offers get one fixed icon, and the others get an icon chosen by ad type. An
                // empty onFailure leaves the image view unchanged.
                ImageFetcher.fetchImage(activity, "apk_offer_icon.png", new BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap) {

                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }

                    @Override
                    public void onFailure() {
                    }

                });

            } else {
                WeltarenAdType type = offer.getType();
                // Takes the view's own context rather than the activity.
                ImageFetcher.fetchAdTypeIcon(getContext(), type, new BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap responseBitmap) {
                        offerItemView.getOfferPriceTermImageView().setImageBitmap(responseBitmap);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            TextView priceTermTV = offerItemView.getOfferPriceTextView();
            String priceTerm = PriceFormatter.formatPrice(offer.getPrice());
            priceTermTV.setText(priceTerm);
            priceTermTV.setTextColor(Color.parseColor("#ff5b5b5b"));
            priceTermTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            TextView bottomDescriptionTV = offerItemView.getOfferDescriptionTextView();
            // Display bottom line
            if (offer.getType() == WeltarenAdType.VIDEO) {
                // Video offers hide the description line. Other offers make it visible again,
                // because a reused card may have hidden it.
                bottomDescriptionTV.setVisibility(View.GONE);
            } else {
                bottomDescriptionTV.setVisibility(View.VISIBLE);
                bottomDescriptionTV.setText(offer.getDescription());
                bottomDescriptionTV.setTextColor(Color.parseColor("#ff5b5b5b"));
                bottomDescriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            // Tags the card with the offer's ad id once its content is filled in.
            offerItemView.setAdId(offer.getAdId());
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Every view type gets the same kind of holder.
            return createOfferViewHolder(viewGroup, viewType);
        }

        // =========================================================================
        // PUBLIC METHODS
        // =========================================================================
        public OfferViewHolder createOfferViewHolder(ViewGroup viewGroup, int viewType) {

            // create the layout params for the parent layout
            ViewGroup.MarginLayoutParams viewHolderParentLPs = new ViewGroup.MarginLayoutParams(viewGroup.getLayoutParams());

            // create the parent layout
            LinearLayout viewHolderParent = new LinearLayout(viewGroup.getContext());
            // Params are copied from viewGroup's own layout params, so the row starts with the
            // RecyclerView's width and height settings. The viewType argument is unused.
            viewHolderParent.setLayoutParams(viewHolderParentLPs);

            // create the ViewHolder
            return new OfferViewHolder(viewHolderParent);
        }

    }
}
