package app.drawing;

/**
 * One line of the event log with its time and level.
 */
public class EventMessage {

    public long timestamp;
    public String message;
    public int type;

    public EventMessage(long timestamp, String message, int type) {
        this.timestamp = timestamp;
        this.message = message;
        this.type = type;
    }
}
