package com.inmobi.ads;

/** Stand-in for the InMobi SDK (see InMobiSdk): why an ad request failed. */
public class InMobiAdRequestStatus {

    public enum StatusCode { SDK_NOT_INITIALIZED, INVALID_PLACEMENT }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
