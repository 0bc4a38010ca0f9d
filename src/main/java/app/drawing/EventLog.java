/*
 * Records typed timestamped events and short text messages, with message times taken from Clock.
 * isDoubleTap reads the event list from its newest end. addMessage appends to the message list and
 * trims it once it passes 100 entries. formatMessages renders messages newest first, optionally
 * filtered by type. createdTime is taken once, at construction.
 */
package app.drawing;

import java.util.ArrayList;

import app.ui.Clock;

public class EventLog {

    // variable declaration
    private ArrayList messages = new ArrayList();
    private ArrayList events = new ArrayList();
    private long createdTime;
    private long lastTime;

    // constructor
    public EventLog() {
        this.createdTime = Clock.now();
    }

    /**
     * Nothing here trims or clears the events, so the list grows for the life of the log.
     */
    public void addEvent(long timestamp, TimedEvent.EventType type) {
        TimedEvent event = new TimedEvent(timestamp, type);
        events.add(event);
    }

    public void addMessage(String message, int type) {
        EventMessage event = new EventMessage(Clock.now(), message, type);
        messages.add(event);

        // keep list short
        if (messages.size() > 100) {
            for (int idx = 0; idx < messages.size() - 100; idx++) {
                messages.remove(idx);
            }
        }
    }

    public void clearMessages() {
        messages.clear();
    }

    // public methods
    public boolean isDoubleTap() {
        int lastIndex;
        int secondLastIndex;
        int thirdLastIndex;
        int fourthLastIndex;
        TimedEvent lastEvent;
        TimedEvent secondLastEvent;
        TimedEvent thirdLastEvent;
        TimedEvent fourthLastEvent;

        // Needs at least four events. For example, timestamps 1000, 1300, 2500 and 2900, with the
        // last event of B_TYPE_SECOND, give 2900 - 1000 = 1900 < 2000, so the result is true. The
        // types of the earlier three events are not checked.
        if (events.size() > 3) {
            lastIndex = events.size() - 1;
            secondLastIndex = events.size() - 2;
            thirdLastIndex = events.size() - 3;
            fourthLastIndex = events.size() - 4;

            lastEvent = (TimedEvent) events.get(lastIndex);
            secondLastEvent = (TimedEvent) events.get(secondLastIndex);
            thirdLastEvent = (TimedEvent) events.get(thirdLastIndex);
            fourthLastEvent = (TimedEvent) events.get(fourthLastIndex);

            // last event must be of the second type and the last four events must span less than 2 seconds
            if (lastEvent.type == TimedEvent.EventType.B_TYPE_SECOND &&
                    lastEvent.timestamp - fourthLastEvent.timestamp < 2000) {
                return true;
            }
        }
        return false;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * A messageType of 0 matches every message, and any other value keeps only messages of that
     * type. Each line gets a millisecond timestamp and ends with the platform line separator.
     */
    public String formatMessages(int messageType) {
        String result = "";
        // Walks backwards so the newest message comes first.
        for (int idx = (messages.size() - 1); idx >= 0; idx--) {
            EventMessage event = (EventMessage) messages.get(idx);
            if (messageType == 0 || event.type == messageType) {
                result += Clock.format(event.timestamp, "HH:mm:ss.SSS") +
                        ": " + event.message + System.getProperty("line.separator");
            }
        }
        return result;
    }

    // properties
    public long getCreatedTime() {
        return this.createdTime;
    }

    // helpers
    public String toString() {
        return "count=" + this.messages.size();
    }
}
