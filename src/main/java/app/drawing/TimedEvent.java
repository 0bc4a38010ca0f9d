/*
 * Pairs a timestamp with one of two event types; EventLog compares these timestamps and checks for
 * B_TYPE_SECOND.
 */
package app.drawing;

public class TimedEvent {

    // variable declaration
    public long timestamp;
    public EventType type;

    // enums
    public enum EventType {
        A_TYPE_FIRST("TYPE_FIRST"),
        B_TYPE_SECOND("TYPE_SECOND");

        // variable declaration
        private String label;

        // constructor
        EventType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // Returns the label, such as "TYPE_SECOND", rather than the constant name.
            return label;
        }
    }

    // constructor
    public TimedEvent(long timestamp, EventType type) {
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public String toString() {
        // Shows the type through its label, such as "=TYPE_FIRST"; the timestamp is left out.
        return "=" + type;
    }
}
