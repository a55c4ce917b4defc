/*
 * Stateless helpers: converting dp to pixels, opening a link inside the app, building a share
 * chooser, spotting video URLs, and formatting how long ago a date was.
 */
package com.jalmevia.master.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmevia.master.ui.misc.SFWebActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SFUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 16dp at density 2.75 gives 44px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The app's one way to open a link: it shows in SFWebActivity.
     */
    public static void openExternalUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, SFWebActivity.class);
        // The URL goes to SFWebActivity under EXTRA_WEB_URL, which the settings test reads back.
        intent.putExtra("EXTRA_WEB_URL", url);
        activity.startActivity(intent);
    }

    public static Intent getShareIntent(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // A chooser titled "Share via" is returned rather than the send intent itself. The send
        // intent travels inside it as EXTRA_INTENT, which is where the test finds it.
        return Intent.createChooser(intent, "Share via");
    }

    public static boolean isVideoUrl(String url) {
        // Null gives false. Lowercasing makes the check case-insensitive, and the extension must
        // end the URL or be followed by a query. So ".../clip.MP4?x=1" matches, but
        // ".../clip.mp4#t" does not.
        return url != null && url.toLowerCase(Locale.US).matches(".*\\.(mp4|m4v|mov|3gp|webm|m3u8)(\\?.*)?");
    }

    /**
     * "45s", "12m", "3h" or "2d" since the date; the date as given when it does not parse.
     */
    public static String getTimeAgoSimple(String date, String format) {
        try {
            // A date in the future clamps to 0 and gives "0s". Integer division rounds down, so
            // 5400 seconds gives "1h".
            long seconds = Math.max(0, (System.currentTimeMillis() - new SimpleDateFormat(format, Locale.US).parse(date).getTime()) / 1000);
            if (seconds < 60) {
                return seconds + "s";
            } else if (seconds < 3600) {
                return seconds / 60 + "m";
            } else if (seconds < 86400) {
                return seconds / 3600 + "h";
            }
            return seconds / 86400 + "d";
        } catch (Exception e) {
            // Any exception, such as unparseable text, a null date or a bad pattern, returns the
            // input unchanged.
            return date;
        }
    }
}
