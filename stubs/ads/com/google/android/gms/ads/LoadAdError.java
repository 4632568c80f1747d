/* Stand-in for the Google Mobile Ads load error (see AdView). */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
