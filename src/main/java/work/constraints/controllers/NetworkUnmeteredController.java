/*
 * Applies the unmetered-network constraint to WorkSpecs that need an unmetered network, and blocks
 * them while the network is disconnected or metered.
 */
package work.constraints.controllers;

import android.os.Build;

import model.WorkSpec;
import state.NetworkState;
import trackers.ConstraintTracker;
import work.NetworkType;

public final class NetworkUnmeteredController extends ConstraintController {
    public NetworkUnmeteredController(ConstraintTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        final NetworkType networkType = workSpec.constraints.getRequiredNetworkType();
        // TEMPORARILY_UNMETERED counts only from API 30; on earlier versions such specs are not
        // tracked here.
        return networkType == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean matchesValue(Object value) {
        return isValueUnmetered((NetworkState) value);
    }

    public boolean isValueUnmetered(final NetworkState value) {
        // Example: a connected, unmetered network gives false, so the constraint is met; being
        // disconnected or metered gives true.
        return (!value.isConnected() || value.isMetered());
    }
}
