package eu.valriza.education.nationalanthems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.ThemeHelper;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

/**
 * What the Android system does for the app under Robolectric: a new process per test, the
 * lifecycle-process provider, media info for the audio device, the playback service behind
 * bindService, starting and ending activities, and a user's taps.
 */
final class Host {

    static ServiceMainApplication service;
    private static ServiceController<ServiceMainApplication> serviceController;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    static void setUp() {
        newProcess();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        TMApplication app = (TMApplication) RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(ServiceMainApplication.class).create();
        service = serviceController.get();
        IBinder binder = service.onBind(new Intent(app, ServiceMainApplication.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMainApplication.class), binder);
    }

    /** The main screen as the splash screen leaves it: map data loaded, then MainActivity started. */
    static MainActivity startMain() {
        setUp();
        ((TMApplication) RuntimeEnvironment.getApplication()).getMapLoader().load(null);
        MainActivity main = start(MainActivity.class, null);
        idle();
        return main;
    }

    /** Starts an activity that tearDown stops again. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The activity goes to the background and comes back, as the user switches apps. */
    static void pauseAndResume(Activity activity) {
        pauseAndResume(activity, true);
    }

    /** Without a stop, the activity is only covered for a moment, as by a permission dialog. */
    static void pauseAndResume(Activity activity, boolean stop) {
        for (ActivityController<?> controller : started) {
            if (controller.get() != activity) continue;
            controller.pause();
            if (stop) controller.stop().restart().start();
            controller.resume();
        }
        idle();
    }

    /** The system ends the activities that finished. */
    static void destroyFinished() {
        end(false);
    }

    /** A start with FLAG_ACTIVITY_CLEAR_TASK: the system ends the task's activities. */
    static void clearTask() {
        end(true);
    }

    private static void end(boolean all) {
        for (ActivityController<?> controller : started) {
            Activity activity = controller.get();
            if ((all || activity.isFinishing()) && !activity.isDestroyed()) controller.pause().stop().destroy();
        }
        idle();
    }

    /**
     * Stops what the test started, as the system would when the app leaves: the activities and
     * the playback service.
     */
    static void tearDown() {
        end(true);
        started.clear();
        if (serviceController != null) serviceController.destroy();
        serviceController = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next test is a new process: the process lifecycle starts again from created.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        if (process.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    /**
     * Robolectric keeps the app's static fields from test to test; each test is a new process, so
     * they get the values a process starts with.
     */
    private static void newProcess() {
        setStatic(ServiceMainApplication.class, "mainMenu", -1);
        setStatic(ServiceMainApplication.class, "serviceRunning", false);
        setStatic(ServiceMainApplication.class, "playbackState", 0);
        setStatic(ServiceMainApplication.class, "currentIndex", -1);
        setStatic(ServiceMainApplication.class, "playing", false);
        setStatic(ThemeHelper.class, "currentTheme", 0);
    }

    /** The sound resource the playback service was last asked to play. */
    static int playedSound() {
        return (int) serviceField("soundRes");
    }

    /** A field the playback service holds, as the system sees it. */
    static Object serviceField(String name) {
        try {
            Field field = ServiceMainApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for 50 ms (the next frames) and then all that is due. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the activity starts another one, or the time is up. */
    static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        return null;
    }

    /** A finger tap at x, y of the view's own coordinates, at a user's pace (not a double tap). */
    static void tap(View view, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The address of the last page (ACTION_VIEW) opened since the previous call, or null. */
    static String openedPage() {
        String page = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) page = next.getDataString();
        }
        return page;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
