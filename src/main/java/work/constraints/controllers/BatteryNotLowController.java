/*
 * Applies the battery-not-low constraint to WorkSpecs that require it, and reports the constraint
 * as unmet when the tracker's boolean is false.
 */
package work.constraints.controllers;

import model.WorkSpec;
import trackers.BatteryNotLowTracker;

public final class BatteryNotLowController extends ConstraintController {
    public BatteryNotLowController(BatteryNotLowTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    public boolean matchesValue(Object value) {
        // The value is never null here, because the base class checks for null before calling
        // this, so unboxing cannot fail.
        return invert((Boolean) value);
    }

    public boolean invert(final boolean bool) {
        return !bool;
    }
}
