package com.weltaren;

/** What the Weltaren SDK reports to the app. */
public interface WeltarenEventListener {
    void onInitialized();
    void onError(WeltarenError weltarenError);
    void onShowOffers();
    void onCloseOffers();
    void onShowPopup();
    void onClosePopup();
    void onShowWoobProDialog();
    void onCloseWoobProDialog();
}
