/*
 * Static helpers shared by the screens: debug logging under Constants.log_tag, sorting links into
 * a DownloadType by host name, reading the app's build and version, checking premium in the
 * preferences, and saving streams. saveStream is the asynchronous path: it names the file and
 * shows a toast on the calling thread, downloads on an OkHttp thread, and posts every later toast
 * back through toastOnUi.
 */
package com.tortatia.mutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import android.widget.Toast;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.downloads.DownloadType;
import com.tortatia.mutils.downloads.StreamQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    public static void logDebug(Class<?> cls, String msg) {
        // Each line is prefixed with the caller's simple class name, for example "Utils: ...".
        Log.d(Constants.log_tag, cls.getSimpleName() + ": " + msg);
    }

    /**
     * The site whose host name appears in the link, else OTHER.
     */
    public static DownloadType getDownloadType(String url) {
        if (url == null) return DownloadType.OTHER;
        // Lowercased with Locale.ROOT, so host matching ignores case whatever the device locale.
        String link = url.toLowerCase(Locale.ROOT);
        // Sites are checked in this order and the first match wins, so a link that names two sites
        // gets the earlier one.
        if (hasHost(link, "youtube.com", "youtu.be")) return DownloadType.YOUTUBE;
        if (hasHost(link, "facebook.com", "fb.watch")) return DownloadType.FACEBOOK;
        if (hasHost(link, "instagram.com")) return DownloadType.INSTA;
        if (hasHost(link, "tiktok.com")) return DownloadType.TIKTOK;
        if (hasHost(link, "twitter.com", "x.com")) return DownloadType.TWITTER;
        if (hasHost(link, "dailymotion.com", "dai.ly")) return DownloadType.DAILYMOTION;
        if (hasHost(link, "vimeo.com")) return DownloadType.VIMEO;
        if (hasHost(link, "pinterest.com", "pin.it")) return DownloadType.PINTEREST;
        return DownloadType.OTHER;
    }

    /**
     * A host name counts only as a whole name: "x.com" is in "m.x.com/..." but not in "box.com".
     */
    private static boolean hasHost(String link, String... hosts) {
        for (String host : hosts) {
            // Pattern.quote keeps the dots literal. The prefix group requires the start of the
            // link, or a character other than a letter, digit or hyphen (such as '/' or '.'), just
            // before the host.
            if (Pattern.compile("(^|[^a-z0-9-])" + Pattern.quote(host)).matcher(link).find()) return true;
        }
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null, which the two callers turn into 0 and an empty name.
            return null;
        }
    }

    public static int getAppBuild(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 makes any positive current_build in the config count as newer in MainLoadingActivity.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * True when PurchaseUtils has kept a premium purchase or a monthly subscription.
     */
    public static boolean isPurchasedPremiumVersion(Activity activity) {
        android.content.SharedPreferences prefs =
                activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Either flag must be exactly 1; a key that is absent reads as 0.
        return prefs.getInt("premium", 0) == 1 || prefs.getInt("sub_monthly", 0) == 1;
    }

    /**
     * The one download folder: Constants.VIDEO_AUDIO_PATH under the app's downloads directory.
     */
    public static File getDownloadFolder(Context context) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Constants.VIDEO_AUDIO_PATH);
        // mkdirs returns false for a folder that already exists as well as on failure. Either way
        // the folder is returned, and a write into a missing folder ends in saveStream's catch.
        folder.mkdirs();
        return folder;
    }

    /**
     * Saves a stream off the main thread into the download folder, as the title plus mp4, or m4a
     * for AUDIO, with a toast when it starts and when it is saved or failed.
     */
    public static void saveStream(Activity activity, String url, String title, StreamQuality quality) {
        // title must not be null. Characters not allowed in file names and control characters
        // become '_', then the ends are trimmed. For example, "A/B: C" gives "A_B_ C.mp4".
        String name = title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim()
                + (quality == StreamQuality.AUDIO ? ".m4a" : ".mp4");
        // FileOutputStream truncates a file of the same name, so a new download replaces it.
        File file = new File(getDownloadFolder(activity), name);
        Toast.makeText(activity, activity.getString(R.string.download_started, name), Toast.LENGTH_SHORT).show();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toastOnUi(activity, activity.getString(R.string.download_failed, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the file, the stream and the response in reverse
                // order, on success and on failure alike.
                try (Response answer = response; InputStream in = answer.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // An error status becomes an IOException, so it takes the same
                    // delete-and-toast path as a network failure. By this point the file is
                    // already open.
                    if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code());
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream; n is
                    // the number of bytes the last read filled.
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    toastOnUi(activity, activity.getString(R.string.download_saved, name));
                } catch (IOException e) {
                    // Removes the partly written or empty file, so a failed download leaves
                    // nothing in the folder.
                    file.delete();
                    toastOnUi(activity, activity.getString(R.string.download_failed, e.getMessage()));
                }
            }
        });
    }

    private static void toastOnUi(Activity activity, String message) {
        // OkHttp calls back on its own threads, and a Toast has to be made on the UI thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }
}
