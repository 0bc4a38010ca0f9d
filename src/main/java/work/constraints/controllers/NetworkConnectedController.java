/*
 * Keeps WorkSpecs that need a plain connected network waiting until the tracked NetworkState shows
 * a usable connection. The base controller passes each non-null tracker value through
 * matchesValue, where true means the constraint is not met.
 */
package work.constraints.controllers;

import android.os.Build;

import model.WorkSpec;
import state.NetworkState;
import trackers.ConstraintTracker;
import work.NetworkType;

public final class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(ConstraintTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        // Exact match only, so WorkSpecs that ask for UNMETERED are handled by
        // NetworkUnmeteredController instead.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean matchesValue(Object value) {
        return isValueConnected((NetworkState) value);
    }

    /**
     * True means not met. Below API 26 only a connection is needed. From 26 the network must also
     * be validated.
     */
    public boolean isValueConnected(final NetworkState value) {
        if (Build.VERSION.SDK_INT < 26) {
            return !value.isConnected();
        }
        return (!value.isConnected() || !value.isValidated());
    }
}
