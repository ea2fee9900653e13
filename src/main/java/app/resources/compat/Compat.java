package app.resources.compat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public final class Compat {

    public static final class Utils {

        /**
         * StickerActivity's storage-granted flag and the folder it last saved into.
         */
        public static boolean storageGranted = false;
        public static File saveFolder;

        /**
         * The server-address setting: when the system property "app.server" is set, every
         * https://HOST/PATH request goes to SETTING/HOST/PATH instead.
         */
        public static RequestQueue newRequestQueue(Context context) {
            return Volley.newRequestQueue(context, new HurlStack(url -> {
                String server = System.getProperty("app.server");
                return server == null || !url.startsWith("https://") ? url : server + "/" + url.substring(8);
            }));
        }

        public static void putString(SharedPreferences prefs, String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        /**
         * Whether a network connection is up; without a context there is none to ask.
         */
        public static boolean isAvailable(Context context) {
            if (context == null) {
                return false;
            }
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        public static int dpToPx(int dp) {
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }

        public static Intent viewIntent(String url) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        /**
         * The file name of a picture's coloured copy, saved as PNG: "rose.jpg" gives "rose.png".
         */
        public static String coloredFileName(String name) {
            int dot = name.lastIndexOf('.');
            return (dot > 0 ? name.substring(0, dot) : name) + ".png";
        }
    }
}
