/*
 * Keeps a running total of ad income in the app's private SharedPreferences file, adding each
 * reported amount to the stored float and saving it asynchronously with apply.
 */
package com.sysafen.sdk.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PurchaseManager {

    private static final String TAG = "FGLSDK::PurchaseManager";

    static final String PREFS = "fgl.purchase";
    static final String AD_INCOME = "ad_income";

    /** Adds amount to the app's ad income total, kept in its SharedPreferences. */
    public static void reportAdIncome(Context context, double amount) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key starts at 0; for example, a stored 1.5 plus 0.25 saves 1.75.
        float total = prefs.getFloat(AD_INCOME, 0) + (float) amount;
        prefs.edit().putFloat(AD_INCOME, total).apply();
        Log.d(TAG, "ad income: " + amount + ", total: " + total);
    }
}
