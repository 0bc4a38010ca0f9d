/* Stand-in for the Google Mobile Ads SDK: not the real library. Built from the test device ids, which
 * the stand-in does not use. */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
