package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import app.drawing.BitmapFrame;
import eu.valriza.education.nationalanthems.R;

/**
 * Static helpers shared by the screens: number and id text, progress values, toasts and dialogs,
 * colours and icons, bitmap decoding, app facts, and the store, web and e-mail intents.
 */
public abstract class AppUtils {

    private static final String TAG = "NationalAnthems";

    // ----- numbers, ids and progress -----

    public static String formatNumber(int number) {
        return String.valueOf(number);
    }

    public static String intToString(int number) {
        return String.valueOf(number);
    }

    public static String idToString(int id) {
        return Integer.toString(id);
    }

    public static int parseId(String text) {
        return Integer.parseInt(text.trim());
    }

    public static String formatFloat(float value) {
        return Float.toString(value);
    }

    public static float parseFloat(String text) {
        return Float.parseFloat(text.trim());
    }

    public static String formatSlot(int slot) {
        return "slot=" + slot;
    }

    /** A whole percent as the text that parseProgress reads back, for example 40 gives "40". */
    public static String toProgressString(int percent) {
        return Integer.toString(percent);
    }

    public static Integer parseProgress(String text) {
        return Integer.valueOf(text.trim());
    }

    // ----- messages -----

    public static void showToast(Context context, int duration, String text) {
        Toast.makeText(context, text, duration).show();
    }

    /** Tells that an option needs the full version and offers its store page. */
    public static void showProVersionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(getDialogIcon())
                .setTitle(R.string.l_buy_button)
                .setMessage(R.string.abp_information_only_in_the_PRO_version)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(activity, getStoreUrl(activity, true));
                    }
                })
                .setNegativeButton(R.string.button_dont, null)
                .create().show();
    }

    public static void log(int level, String message) {
        Log.println(level >= 3 ? Log.WARN : Log.DEBUG, TAG, message);
    }

    // ----- colours and icons -----

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getDialogIcon() {
        return R.drawable.ic_launcher;
    }

    public static int getDefaultIcon() {
        return R.drawable.ic_launcher;
    }

    // ----- bitmaps -----

    /**
     * Decodes a drawable resource sampled down to about width x height. The sample size starts at
     * sampleSize and doubles after each OutOfMemoryError, up to four tries; the frame's index is
     * the sample size that worked, so the caller can start the next decode there.
     */
    public static BitmapFrame loadBitmapFrame(Context context, Resources resources, int resId, int sampleSize,
                                              int width, int height, String name, boolean scaled) {
        BitmapFrame frame = new BitmapFrame(sampleSize, null);
        int factor = Math.max(1, sampleSize);
        for (int attempt = 0; attempt < 4 && frame.bitmap == null; attempt++) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, resId, options);
                options.inSampleSize = factor;
                while (options.outWidth / (options.inSampleSize * 2) >= width
                        && options.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
                frame.bitmap = (scaled && bitmap != null) ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                frame.sampleSize = factor;
            } catch (OutOfMemoryError error) {
                factor *= 2;
            }
        }
        return frame;
    }

    // ----- app and device facts -----

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The store identifier (package name), followed by the version name when withVersion is set. */
    public static String getAppIdentifier(Context context, boolean withVersion) {
        String id = context.getPackageName();
        return withVersion ? id + " " + getAppInfo(context, 1) : id;
    }

    /** What 1 gives the version name, 2 the version code, 3 the package name. */
    public static String getAppInfo(Context context, int what) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            switch (what) {
                case 1: return info.versionName;
                case 2: return String.valueOf(info.versionCode);
                default: return info.packageName;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The package name, or only its first parts when shortened. */
    public static String getPackagePrefix(Context context, boolean shortened) {
        String name = context.getPackageName();
        return shortened ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The Build.VERSION_CODES name of an SDK level, for example 35 gives VANILLA_ICE_CREAM. */
    public static String getAndroidVersionName(int sdk) {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == sdk) return field.getName();
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // ----- permissions -----

    public static boolean hasPermissions(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    // ----- store, web and e-mail -----

    /** This app's store page, or the full version's (the same id with "pro" added). */
    public static String getStoreUrl(Context context, boolean fullVersion) {
        return context.getString(R.string.tf_www_play_google_com) + context.getPackageName() + (fullVersion ? "pro" : "");
    }

    /** A view intent for the address, or null when nothing on the device can open it. */
    public static Intent createBrowserIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** A mail to the address whose subject names the app and version, or null without a mail app. */
    public static Intent createEmailIntent(Context context, String address, String version, String deviceId) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(context) + " " + version);
        intent.putExtra(Intent.EXTRA_TEXT, deviceId);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            log(3, "openUrl " + e.getMessage());
        }
    }

    /** The store app's page for the id, else the web store's. */
    public static void rateApp(Activity activity, String id) {
        Intent intent = createBrowserIntent(activity, activity.getString(R.string.tf_www_market) + id);
        if (intent == null) {
            openUrl(activity, activity.getString(R.string.tf_www_play_google_com) + id);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openMoreApps(Activity activity) {
        openUrl(activity, activity.getString(R.string.tf_www_cygnus_software));
    }

    public static void sendEmail(Activity activity, String address, String version, String deviceId) {
        Intent intent = createEmailIntent(activity, address, version, deviceId);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
