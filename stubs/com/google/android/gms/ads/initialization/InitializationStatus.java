/* Stand-in for the Google Mobile Ads SDK: not the real library. The status passed when initialisation completes. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
