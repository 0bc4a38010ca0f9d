/*
 * Keeps the WorkSpecs that need one constraint and listens to a tracker only while at least one is
 * kept. It reports met or not met to a single listener whenever the value, the listener or the set
 * of specs changes. Subclasses decide which specs apply and which values block.
 */
package work.constraints.controllers;

import java.util.ArrayList;
import java.util.List;

import model.WorkSpec;
import state.TrackerListener;
import trackers.ConstraintTracker;

/**
 * A ConstraintController watches changes in constraints and notifies the {@link ConstraintListener}.
 */
public abstract class ConstraintController implements TrackerListener {
    private final ConstraintTracker tracker;
    private ConstraintListener listener = null;
    private Object currentValue = null;

    /**
     * matchingIds holds the id of each spec in matchingWorkSpecs, in the same order.
     */
    private final List matchingWorkSpecs;
    private final List matchingIds;

    public ConstraintController(ConstraintTracker _tracker) {
        tracker = _tracker;
        matchingWorkSpecs = new ArrayList();
        matchingIds = new ArrayList();
    }

    /**
     * @param workSpec WorkSpec to test against
     * @return {@code true} if the WorkSpec is constrained by this value.
     */
    public abstract boolean matchesWorkSpec(WorkSpec workSpec);

    /**
     * @param value to test for match
     * @return {@code true} if the value keeps the constraint from being met
     */
    public abstract boolean matchesValue(Object value);

    /**
     * Setting the same listener again sends nothing. A new listener is told the current state at
     * once, and a value that has not arrived yet counts as not met.
     */
    public final void setListener(ConstraintListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
            notifyListener(listener, currentValue);
        }
    }

    /**
     * Rebuilds both lists from scratch and registers with the tracker only if some spec matched,
     * so an empty input also unregisters.
     */
    public final void replaceWorkSpecs(Iterable workSpecs) {
        matchingWorkSpecs.clear();
        matchingIds.clear();
        for (Object workSpec : workSpecs) {
            if (matchesWorkSpec((WorkSpec) workSpec)) {
                matchingWorkSpecs.add(workSpec);
            }
        }
        for (WorkSpec workSpec : (Iterable<WorkSpec>) matchingWorkSpecs) {
            matchingIds.add(workSpec.id);
        }
        if (matchingWorkSpecs.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        notifyListener(listener, currentValue);
    }

    /**
     * Unregisters only when there were specs, which avoids removing a listener that was never
     * added.
     */
    public final void reset() {
        if (!matchingWorkSpecs.isEmpty()) {
            matchingWorkSpecs.clear();
            tracker.removeListener(this);
        }
    }

    @Override
    public void onValueChanged(Object value) {
        currentValue = value;
        notifyListener(listener, currentValue);
    }

    /**
     * Before any value arrives this returns false, even though notifyListener reports that same
     * null state as not met.
     */
    public final boolean isConstrained(String workSpecId) {
        return currentValue != null && matchesValue(currentValue) && matchingIds.contains(workSpecId);
    }

    private void notifyListener(ConstraintListener listener, Object value) {
        if (matchingWorkSpecs.isEmpty() || listener == null) return;

        // A null value means the tracker has not reported yet, so the constraint is treated as
        // unmet.
        if (value == null || matchesValue(value)) {
            listener.onConstraintsNotMet(matchingWorkSpecs);
        } else {
            listener.onConstraintsMet(matchingWorkSpecs);
        }
    }

    public interface ConstraintListener {
        void onConstraintsMet(List workSpecs);

        void onConstraintsNotMet(List workSpecs);
    }
}
