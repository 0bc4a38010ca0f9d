/* Stand-in for the consent-form client: not the real library. Debug settings are accepted and ignored. */
package consent;

import android.content.Context;

public class DebugSettings {

    private DebugSettings() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setGeography(int geography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public DebugSettings build() {
            return new DebugSettings();
        }
    }
}
