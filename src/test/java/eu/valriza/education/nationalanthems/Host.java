package eu.valriza.education.nationalanthems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

/**
 * What the Android system does for the app under Robolectric: the lifecycle-process provider,
 * media info for the audio device, and the playback service behind bindService.
 */
final class Host {

    static ServiceMainApplication service;

    private Host() {
    }

    static void setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        TMApplication app = (TMApplication) RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ServiceMainApplication.class).create().get();
        IBinder binder = service.onBind(new Intent(app, ServiceMainApplication.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMainApplication.class), binder);
    }

    static void idle() {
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
