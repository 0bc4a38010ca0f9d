/*
 * Runs as a started and bound Android service that plays one sound resource with MediaPlayer and
 * shows a custom ongoing notification while it plays. Clients talk to it through the Messenger
 * returned from onBind. MessageHandler maps message code 1 to load-and-maybe-start, 2 to stop, 3
 * to pause and 4 to resume, and answers the sender of the latest message with status messages.
 * Static fields let other code in the process read the playback state, the current index and the
 * menu value without binding. setupNotification must run before updateNotification can post
 * anything. On older platforms a stop clears the notification manager, so the next play request
 * sets the notification up again.
 */
package eu.valriza.education.nationalanthems.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import eu.valriza.education.nationalanthems.MainActivity;
import eu.valriza.education.nationalanthems.R;

import app.ui.AppUtils;

public class ServiceMainApplication extends Service {

    /**
     * Static, so the value outlives the instance; it stays -1 until the first play request writes
     * it.
     */
    private static int mainMenu = -1;
    private static boolean serviceRunning;
    Messenger replyMessenger;              // Client messenger that status messages are sent to.
    Messenger binderMessenger;            // Target we publish for clients to send messages to MessageHandler.
    /**
     * Stays 0 until first written; it is set to 20 when the autoplay thread starts the player, 21
     * on stop, completion or release, 22 on pause and 23 on resume.
     */
    private static int playbackState;
    /**
     * Starts at -1; a play request overwrites it, using 0 when the key is absent, and
     * releasePlayer puts -1 back only if the player was still playing.
     */
    private static int currentIndex = -1;
    private static boolean playing = false;
    /**
     * Set to the service itself in onCreate and used as the context for MediaPlayer.create.
     */
    Context appContext;

    class MessageHandler extends Handler {               // Handler of incoming messages from clients.

        private Context context;

        MessageHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message m) {
            // Overwritten on every message, so status replies go to whoever sent the most recent
            // message; a message without replyTo silences sendStatus until the next one.
            replyMessenger = m.replyTo;
            switch (m.what) {
                case 2:
                    stopPlayback();
                    break;
                // Play request: the arguments are stored first, then any previous player is
                // stopped and released before a new one is created.
                case 1:
                    final Bundle arguments = m.getData();
                    applyArguments(arguments);
                    stopPlayback();
                    // A missing or zero sound id leaves no player at all, though the previous one
                    // has already been stopped.
                    if (soundRes > 0) {
                        mediaPlayer = MediaPlayer.create(appContext, soundRes);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // With looping set, completion leaves the state and the
                                // notification as they are.
                                if (looping) {
                                } else {
                                    playing = false;
                                    playbackState = 21;
                                    // From Android O the notification is bound to foreground mode
                                    // by startForeground, so stopForeground(true) removes it;
                                    // before O it was posted through the manager and is cancelled
                                    // there.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        stopForeground(true);
                                    } else {
                                        if (notificationManager != null) {
                                            notificationManager.cancel(notificationId);
                                            // Once the manager is cleared, updateNotification does
                                            // nothing until setupNotification runs again from
                                            // onCreate, onStartCommand or the next play request.
                                            notificationManager = null;
                                        }
                                    }
                                    // Code 5 marks a natural end of playback, unlike code 6, which
                                    // follows play, stop, pause and resume requests.
                                    sendStatus(5, "end");
                                }
                            }
                        });
                        // Starts the new player only if autoplay is on; because a request with
                        // mode 0 keeps the previous autoplay value, an earlier mode 1 request
                        // still applies.
                        applyAutoplay();
                        // The manager is null after a stop on pre-O platforms or after
                        // releasePlayer, so the notification objects are rebuilt before posting.
                        if (notificationManager == null) {
                            setupNotification();
                        }
                        updateNotification();
                        sendStatus(6, "end");
                    }
                    break;
                case 3:
                    pausePlayback();
                    break;
                case 4:
                    resumePlayback();
                    break;
                default:
                    super.handleMessage(m);
                    break;
            }
        }
    }

    /**
     * Copies the request bundle into fields, using 0, false or null for any missing key, so each
     * request replaces everything except autoplay. Example: mode 1 turns autoplay on, mode 2 turns
     * it off, and mode 0 leaves it unchanged.
     */
    private void applyArguments(final Bundle arguments) {
        final int mode = arguments.getInt("von_mode", 0);
        soundRes = arguments.getInt("von_res_sound", 0);
        drawableRes = arguments.getInt("von_res_drawable", 0);
        currentIndex = arguments.getInt("von_index", 0);
        mainMenu = arguments.getInt("von_main_menu", 0);
        notificationActive = arguments.getBoolean("von_notification_active", false);
        title = arguments.getString("von_title");
        text = arguments.getString("von_text");
        looping = arguments.getBoolean("von_playing_loop", false);
        if (mode == 1) {
            autoplay = true;
        }
        if (mode == 2) {
            autoplay = false;
        }
    }

    /**
     * Starting happens on a new thread, and isThreadRunning keeps a second one from starting while
     * the last is RUNNABLE. With autoplay off, a playing player is paused without saving its
     * position or changing playbackState.
     */
    public void applyAutoplay() {
        if (autoplay) {
            if (!isThreadRunning()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Holds the service as stopPlayback does, so a stop either finds the
                            // player started or leaves none to start.
                            synchronized (ServiceMainApplication.this) {
                                if (mediaPlayer != null) {
                                    if (!mediaPlayer.isPlaying()) {
                                        // Looping has to be applied before start so the first pass
                                        // already repeats.
                                        mediaPlayer.setLooping(looping);
                                        mediaPlayer.start();
                                        playing = true;
                                        playbackState = 20;
                                    }
                                }
                            }
                        } catch (final Exception ignored) {
                        }
                    }
                };
                playerThread = new Thread(runnable);
                playerThread.start();
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playing = false;
                }
            }
        }
    }

    /**
     * Posts nothing unless setupNotification has filled in the builder, view and manager and the
     * last request left notificationActive true. The right-hand image uses the request's drawable
     * when it is positive and the default icon otherwise. The text is title and text joined by
     * '>', so "A" and "B" show as "A>B".
     */
    private void updateNotification() {
        try {
            final String appTitle = AppUtils.getAppName(getApplicationContext());
            if (notificationBuilder != null) {
                if (notificationView != null) {
                    if (notificationManager != null) {
                        if (notificationActive) {
                            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
                            int drawableId = drawableRes;
                            if (drawableId <= 0) {
                                drawableId = imageResId;
                            }
                            notificationView.setImageViewResource(R.id.cn_iv_image_right, drawableId);
                            notificationView.setTextViewText(R.id.cn_tv_title, appTitle);
                            notificationView.setTextViewText(R.id.cn_tv_text, title + ">" +
                                    text);
                            // Rebuilt on each call so that the RemoteViews changes made just above
                            // are included in the posted notification.
                            Notification notification = notificationBuilder.build();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android O the notification is posted by entering foreground
                                // mode; before O it is posted directly with the same id.
                                startForeground(notificationId, notification);
                            } else {
                                notificationManager.notify(notificationId, notification);
                            }
                        }
                    }
                }
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Sends a Message whose what is the status code and whose arg1 and arg2 are 0, with the text
     * stored under "service_data". A RemoteException, such as one raised when the client has gone
     * away, is printed and then dropped.
     */
    private void sendStatus(final int messageId, final String info) {
        if (replyMessenger != null) {
            Message sendMessage = Message.obtain(null, messageId, 0, 0);
            try {
                final Bundle bundle = new Bundle();
                bundle.putString("service_data", info);
                sendMessage.setData(bundle);
                replyMessenger.send(sendMessage); // from service to client
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the value last written by any instance; see the field for what each number is set
     * on.
     */
    public static int getPlaybackState() {
        return playbackState;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /** Whether an anthem is playing or paused (state 20, 22 or 23). */
    public static boolean isActive() {
        return playbackState == 20 || playbackState == 22 || playbackState == 23;
    }

    /**
     * All four are created by setupNotification. The manager is set back to null after a pre-O
     * stop and by releasePlayer, and the builder and view are set back to null by releasePlayer.
     */
    NotificationManager notificationManager = null;
    NotificationCompat.Builder notificationBuilder = null;
    RemoteViews notificationView = null;
    PendingIntent contentIntent = null;

    private int imageResId = 0;
    private String channelId = "";
    private String channelName = "";
    private MediaPlayer mediaPlayer = null;
    /**
     * Saved by pausePlayback and used by resumePlayback to seek before starting again.
     */
    int playbackPosition = 0;
    /**
     * Starts true, but a play request without the key sets it false, which disables
     * updateNotification.
     */
    private boolean notificationActive = true;
    private boolean looping = false;
    private String title = "";
    private String text = "";
    /**
     * The same id is used for startForeground, notify and cancel, so there is only ever one
     * notification and each post replaces it.
     */
    private int notificationId = 1;
    long startCount = 0;
    boolean autoplay = false;
    private Thread playerThread = null;
    private int soundRes = 0;
    private int drawableRes = 0;
    int counter = 0;

    /**
     * channelId has to be set before setupNotification, because both the channel and the builder
     * are created with it. If anything before serviceRunning throws, the exception is swallowed
     * and the flag stays false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appContext = this;
            channelId = AppUtils.getPackagePrefix(getApplicationContext(), false) + ".ONE";
            channelName = "ChannelOne";
            setupNotification();
            serviceRunning = true;
            AppUtils.log(8, "onCreate");
        } catch (Exception e) {
        }
    }

    /**
     * Each start rebuilds the notification objects and posts them again. START_STICKY is returned
     * even when the body throws.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            AppUtils.log(8, "onStartCommand");
            // Rebuilding clears the view's text, and updateNotification then fills it back in from
            // the current title and text.
            setupNotification();
            startCount++;
            updateNotification();
            super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
        }
        return Service.START_STICKY;
    }

    /**
     * super.onDestroy sits outside the try, so it runs even if releasePlayer or logging throws.
     */
    @Override
    public void onDestroy() {
        try {
            serviceRunning = false;
            releasePlayer();
            AppUtils.log(8, "onDestroy");
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(final Intent intent) {
        // stopSelf ends the started state; a bound service is destroyed only once no client stays
        // bound.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new handler. Its implicit Handler constructor takes the looper of
        // the thread calling onBind, which is the main thread, so every message is handled there.
        binderMessenger = new Messenger(new MessageHandler(this));
        return binderMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    public static int getMainMenu() {
        return mainMenu;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Builds a launcher intent for MainActivity. Request code 0 together with FLAG_UPDATE_CURRENT
     * makes repeated calls refer to the same PendingIntent. Returns null if creation throws.
     */
    private PendingIntent createContentIntent() {
        PendingIntent result = null;
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            result = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
        }
        return result;
    }

    private void setupNotification() {
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel the pending intent left from an earlier setup before creating a fresh one.
            createContentIntent().cancel();
            contentIntent = createContentIntent();
            imageResId = AppUtils.getDefaultIcon();
            // Channels are required from Android O. Creating a channel again with the same id does
            // not reset settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getResources().getString(R.string.d_app_name_demo));
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(false);
                // Removing the sound, together with low importance and secret lock-screen
                // visibility, keeps playback updates silent and off the lock screen.
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            // The left image is fixed to the default icon here, while updateNotification sets the
            // right image, the title and the text for each request.
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_custom);
            notificationView.setInt(R.id.cn_rl_main, "setBackgroundColor", Color.BLACK);
            notificationBuilder.setContentTitle(getResources().getString(R.string.d_information))
                    .setContentText(getResources().getString(R.string.d_information)).setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent).setContent(notificationView);
            notificationView.setImageViewResource(R.id.cn_iv_image_left, imageResId);
            notificationView.setTextViewText(R.id.cn_tv_title, "");
            notificationView.setTextViewText(R.id.cn_tv_text, "");
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized on the service, the same lock the autoplay thread holds. Does nothing and sends
     * no status when there is no player. Otherwise it removes the notification, sets state 21, and
     * releases the player so that the next play request must create a new one.
     */
    private synchronized void stopPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                    notificationManager = null;
                }
            }
            playbackState = 21;
            playing = false;
            mediaPlayer.release();
            mediaPlayer = null;
            sendStatus(6, "end");
        }
    }

    /**
     * Called from onDestroy. It drops the notification objects, so updateNotification does nothing
     * until setupNotification runs again. currentIndex is reset only when the player was still
     * playing.
     */
    private void releasePlayer() {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
                notificationManager = null;
            }
            if (notificationBuilder != null) {
                notificationBuilder = null;
            }
            if (notificationView != null) {
                notificationView = null;
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playing = false;
                    currentIndex = -1;
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playbackState = 21;
        } catch (Exception e) {
        }
    }

    /**
     * Acts only when the player is actually playing; the position is saved for resumePlayback.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playing = false;
                playbackPosition = mediaPlayer.getCurrentPosition();
                playbackState = 22;
                sendStatus(6, "end");
            }
        }
    }

    /**
     * Acts whenever a player exists and is not playing, so it also starts a player that was loaded
     * with autoplay off. It seeks to the position saved by the last pause.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.setLooping(looping);
                mediaPlayer.seekTo(playbackPosition);
                mediaPlayer.start();
                playing = true;
                playbackState = 23;
                sendStatus(6, "end");
            }
        }
    }

    /**
     * Returns true only in the RUNNABLE state; a thread that is NEW, BLOCKED, WAITING or
     * TERMINATED counts as not running.
     */
    private boolean isThreadRunning() {
        if (playerThread == null) {
            return false;
        } else if (playerThread.getState() == Thread.State.RUNNABLE) {
            return true;
        } else {
            return false;
        }
    }
}
