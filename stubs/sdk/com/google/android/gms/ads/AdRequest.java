// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and its Builder: a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    // The error code Google Mobile Ads reports when no ad fills a request.
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
