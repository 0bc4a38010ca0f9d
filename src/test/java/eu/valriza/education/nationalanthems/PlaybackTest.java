/*
 * Drives the playback service in two ways and checks its static state after each step. The first
 * way posts codes to the main activity's message handler, which passes them on to the bound
 * service. The second sends Messages straight to the service's binder, with a Bundle of von_ keys
 * and a replyTo Messenger that records every reply code. Each step idles the main looper before
 * asserting, and waitForPlaying polls because the player starts on another thread. The tests share
 * main from MainScreenCase, and JUnit makes a fresh replies list for each test instance.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.map.AnthemRecord;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;
import preferences.AppPreferences;

/**
 * Playing an anthem through MainActivity's message handler and the bound playback service.
 */
public class PlaybackTest extends MainScreenCase {

    /**
     * Obtaining the message from the handler itself sets it as the target; idling then runs that
     * handler and anything it queues before the caller asserts.
     */
    private void post(int what, Object obj) {
        main.messageCallback.sendMessage(main.messageCallback.obtainMessage(what, obj));
        Host.idle();
    }

    /** The service starts the player on a thread of its own. */
    static void waitForPlaying(boolean playing) throws InterruptedException {
        // Polls at most 100 times with 10 ms sleeps, about one second in all, idling each round so
        // callbacks posted from the player thread reach the main looper; the final assertEquals
        // fails with the last value seen if the flag never changes.
        for (int i = 0; i < 100 && ServiceMainApplication.isPlaying() != playing; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertEquals(playing, ServiceMainApplication.isPlaying());
    }

    private String notificationText() {
        // Only valid while the service is in the foreground: with no notification the next line
        // dereferences null.
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        // Inflates the notification's custom content view into a throwaway FrameLayout to read the
        // text the user would see.
        TextView text = notification.contentView.apply(main.getApplicationContext(), new FrameLayout(main)).findViewById(R.id.cn_tv_text);
        return text.getText().toString();
    }

    @Test
    public void playPauseResumeStop() throws Exception {
        // Record 1302 goes in, and the service must report index 1302, menu 13 and the
        // notification text for that record.
        AnthemRecord record = main.app.getDataManager().findById(1302);
        post(50, record);
        waitForPlaying(true);
        assertEquals(20, ServiceMainApplication.getPlaybackState());
        assertEquals(1302, ServiceMainApplication.getCurrentIndex());
        assertEquals(13, ServiceMainApplication.getMainMenu());
        assertEquals("South Africa>Africa 2", notificationText());

        // Codes 52, 53 and 51 follow in that order, each checked for the state and playing flag it
        // leaves; after 51 no foreground notification remains.
        post(52, null);
        assertEquals(22, ServiceMainApplication.getPlaybackState());
        assertFalse(ServiceMainApplication.isPlaying());
        post(53, null);
        assertEquals(23, ServiceMainApplication.getPlaybackState());
        assertTrue(ServiceMainApplication.isPlaying());
        post(51, null);
        assertEquals(21, ServiceMainApplication.getPlaybackState());
        assertFalse(ServiceMainApplication.isPlaying());
        assertNull(shadowOf(Host.service).getLastForegroundNotification());
    }

    @Test
    public void requestsWhileTheServiceIsNotConnectedAreDropped() {
        // A fresh activity whose bind to the service can never connect; after all four codes are
        // posted, the service's state must still be 0.
        Host.clearTask();
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, ServiceMainApplication.class));
        main = Host.start(MainActivity.class, null);
        post(50, main.app.getDataManager().findById(1302));
        post(52, null);
        post(53, null);
        post(51, null);
        assertEquals(0, ServiceMainApplication.getPlaybackState());
    }

    /**
     * Reply codes in arrival order; the handler runs on the main looper, so replies appear only
     * after idling.
     */
    private final List<Integer> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            replies.add(message.what);
        }
    });

    /**
     * Builds the Bundle the service reads: mode 1, the sound resource, index 1001, notification on
     * and the loop flag. It then sends it through a Messenger wrapping the binder from onBind.
     * Idling twice lets a message posted while the first one is handled also run before asserting.
     */
    private void send(int what, int sound, boolean loop) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = replyTo;
        Bundle data = new Bundle();
        data.putInt("von_mode", 1);
        data.putInt("von_res_sound", sound);
        data.putInt("von_index", 1001);
        data.putBoolean("von_notification_active", true);
        data.putBoolean("von_playing_loop", loop);
        message.setData(data);
        new Messenger(Host.service.onBind(null)).send(message);
        Host.idle();
        Host.idle();
    }

    @Test
    public void theEndOfASoundStopsAndRepliesFiveUnlessItLoops() throws Exception {
        // Replies are cleared after the start, so only what the end of the sound produces remains:
        // state 21, not playing, and the single reply 5. The looping run below must still be
        // playing, in state 20, after the same 3 seconds.
        send(1, R.raw.anthem_brazil, false);
        waitForPlaying(true);
        replies.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(21, ServiceMainApplication.getPlaybackState());
        assertFalse(ServiceMainApplication.isPlaying());
        assertEquals(List.of(5), replies);

        send(1, R.raw.anthem_brazil, true);
        waitForPlaying(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("a loop keeps playing", 20, ServiceMainApplication.getPlaybackState());
        assertTrue(ServiceMainApplication.isPlaying());
    }

    @Test
    public void soundZeroOnlyStopsAndPauseWhenStoppedSendsNothing() throws Exception {
        send(1, R.raw.anthem_brazil, false);
        waitForPlaying(true);
        replies.clear();
        // Sound 0 stops the current player with exactly one reply, 6; code 3 sent afterwards,
        // while stopped, must produce no reply at all.
        send(1, 0, false);
        assertEquals(21, ServiceMainApplication.getPlaybackState());
        assertFalse(ServiceMainApplication.isPlaying());
        assertEquals("only the stop's state change", List.of(6), replies);
        replies.clear();
        send(3, 0, false);
        assertEquals(List.of(), replies);
    }

    @Test
    public void aNewSoundReleasesThePlayerOfTheOldOne() throws Exception {
        send(1, R.raw.anthem_brazil, false);
        waitForPlaying(true);
        // The service's mediaPlayer field is read before the second send; once the next anthem
        // plays, the old player's shadow must be in state END.
        MediaPlayer old = (MediaPlayer) Host.serviceField("mediaPlayer");
        send(1, R.raw.anthem_chile, false);
        waitForPlaying(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void theNotificationSettingReachesTheService() throws Exception {
        // commit writes synchronously, so the setting is stored before the post reads it; with it
        // off, anthem 1001 plays without a foreground notification.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(AppPreferences.KEY_NOTIFICATION_OPTION, false).commit();
        post(50, main.app.getDataManager().findById(1001));
        waitForPlaying(true);
        assertNull(shadowOf(Host.service).getLastForegroundNotification());
    }
}
