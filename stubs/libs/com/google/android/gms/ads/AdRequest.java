package com.google.android.gms.ads;

/**
 * Stand-in for an ad request (the real library is not served). It carries nothing: the stand-in
 * AdView answers every request with no fill.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
