package com.weltaren;

public enum WeltarenError {
    /** The app's meta-data names no offer server. */
    NOT_CONFIGURED,
    /** The offer server could not be read. */
    SERVER_ERROR,
    /** The offer server has no offer of the type asked for. */
    NO_OFFERS
}
