package com.weltaren;

import java.util.Locale;

public class PriceFormatter {

    /** What the player pays for an offer, in US dollars: "Free" or e.g. "$0.99". */
    public static String formatPrice(double price) {
        if (price == 0)
            return "Free";
        return String.format(Locale.US, "$%.2f", price);
    }
}
