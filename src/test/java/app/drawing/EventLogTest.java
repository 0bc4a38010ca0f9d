/*
 * Checks EventLog's timed tap detection and its message formatting by level; each test builds its
 * own log, so no state carries from one check to the next.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rate tap sequence that unlocks the logs entry, and the log text by level.
 */
public class EventLogTest {

    /**
     * A and B alias the two event types fed to addEvent; in the checks below only a run ending
     * with B counts.
     */
    private static final TimedEvent.EventType A = TimedEvent.EventType.A_TYPE_FIRST;
    private static final TimedEvent.EventType B = TimedEvent.EventType.B_TYPE_SECOND;

    @Test
    public void doubleTapNeedsFourEventsWithinTwoSecondsEndingWithRate() {
        EventLog log = new EventLog();
        log.addEvent(1000, A);
        log.addEvent(1200, B);
        log.addEvent(1400, A);
        assertFalse("three events are not enough", log.isDoubleTap());
        // These four events span 2999 - 1000 = 1999 ms, just inside the window, while the slow log
        // below spans exactly 2000 ms and fails.
        log.addEvent(2999, B);
        assertTrue(log.isDoubleTap());
        // The last four now span 3100 - 1200 = 1900 ms, yet the run ends with A, so it is
        // rejected.
        log.addEvent(3100, A);
        assertFalse("the last event must be a rate tap", log.isDoubleTap());

        EventLog slow = new EventLog();
        slow.addEvent(1000, A);
        slow.addEvent(1500, B);
        slow.addEvent(2000, A);
        slow.addEvent(3000, B);
        assertFalse("four events spanning 2 s are too slow", slow.isDoubleTap());
    }

    @Test
    public void formatMessagesListsNewestFirstFilteredByLevel() {
        EventLog log = new EventLog();
        log.addMessage("first", 1);
        log.addMessage("second", 3);
        log.addMessage("third", 1);
        String all = log.formatMessages(0);
        assertTrue(all.indexOf("third") < all.indexOf("second") && all.indexOf("second") < all.indexOf("first"));
        String level1 = log.formatMessages(1);
        assertTrue(level1.contains("first") && level1.contains("third"));
        assertFalse(level1.contains("second"));
        // Level 0 lists every message, newest first; any other level matches exactly, so level 2
        // picks up neither the level 1 nor the level 3 entries.
        assertEquals("", log.formatMessages(2));
        log.clearMessages();
        assertEquals("", log.formatMessages(0));
    }
}
