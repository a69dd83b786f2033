package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads AdRequest. Ads are not served here: a request loads nothing. */
public class AdRequest {

    private AdRequest() {
    }

    /** Stand-in for AdRequest.Builder. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
