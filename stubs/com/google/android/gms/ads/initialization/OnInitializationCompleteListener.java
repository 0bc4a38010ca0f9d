/* Stand-in for the Google Mobile Ads SDK: not the real library. Called once initialisation completes. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
