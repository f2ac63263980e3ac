package com.weltaren.model;

public enum WeltarenAdType {
    /** Any type: asked for by a popup ad, never carried by an offer. */
    AUTO_SELECT,
    VIDEO,
    INSTALL,
    SURVEY
}
