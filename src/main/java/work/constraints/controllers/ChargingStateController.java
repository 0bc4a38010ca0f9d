/*
 * Applies the charging constraint to WorkSpecs that require it, and reports the constraint as
 * unmet when the tracker's boolean is false.
 */
package work.constraints.controllers;

import model.WorkSpec;
import trackers.ConstraintTracker;

public final class ChargingStateController extends ConstraintController {

    public ChargingStateController(ConstraintTracker tracker) {
        super(tracker);
    }

    @Override
    public boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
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
