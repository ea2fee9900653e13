/*
 * Sends analytics events as GET requests through a Volley queue to a fixed endpoint. init must run
 * first: it creates the queue and preferences, loads or fetches the device id, and fills the base
 * parameters that buildUrl puts in front of every event. Each send method builds its query string,
 * wraps it with buildRequest and passes it to enqueue. enqueue holds requests until saveDeviceId
 * marks the client initialized. All state lives on the one instance returned by getInstance.
 */
package app.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.ads.core.AdConfigTypes;
import app.resources.compat.Compat;
import app.stats.adid.AdIdFetcher;
import app.subscription.BackgroundExecutor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class StatsClient implements StatsSink {

    public static StatsClient instance;
    public SharedPreferences prefs;
    public HashMap<String, String> params = new HashMap<>();
    public RequestQueue requestQueue;
    public ArrayList<Request> pendingRequests = new ArrayList<>();
    public boolean initialized = false;

    public static void init(App app) {
        StatsClient client = getInstance();

        client.requestQueue = Compat.Utils.newRequestQueue(app);
        // This preferences file stores the device id under uuid and the install time under
        // install_time.
        client.prefs = app.getSharedPreferences(app.getPackageName() + "stat", Context.MODE_PRIVATE);
        String deviceId = null;

        if (client.prefs.contains("uuid")) {
            deviceId = client.prefs.getString("uuid", "");
        }

        // With no stored id, the fetcher runs on a background executor and later calls
        // saveDeviceId; until then initialized stays false and events are held.
        if (deviceId == null) {
            BackgroundExecutor.getExecutor().execute(new AdIdFetcher(app, client));
        }

        if (deviceId != null) {
            client.initialized = true;
            client.params.put("deviceid", deviceId);
        }

        client.params.put("sdkint", String.valueOf(Build.VERSION.SDK_INT));
        //hardcode it
        client.params.put("market", "googleplay");
        client.params.put("publisher", client.encode("examplepublisher"));
        client.params.put("app", app.getPackageName());
        client.params.put("versioncode", String.valueOf(2));

        long installTime = 0;
        SharedPreferences prefs = client.prefs;
        String packageName = app.getPackageName();
        PackageManager packageManager = app.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            installTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A stored value wins, so the install time stays fixed after the first run. Otherwise the
        // first install time is converted from milliseconds to seconds (5,000 ms becomes 5) and
        // saved. If the package lookup fails, 0 is used.
        installTime = prefs.getLong("install_time", installTime / 1000);
        if (!client.prefs.contains("install_time")) {
            client.prefs.edit().putLong("install_time", installTime).apply();
        }

        client.params.put("installtime", String.valueOf(installTime));
    }

    /**
     * Adds the id to the base params, sets initialized and persists the id, so the next init reads
     * it instead of fetching it again.
     */
    public final void saveDeviceId(String deviceId) {
        params.put("deviceid", deviceId);
        initialized = true;
        prefs.edit().putString("uuid", deviceId).apply();
    }

    // requests wait until the device id is known; the held ones are resent with it added
    public final void enqueue(Request request) {
        if (!initialized) {
            pendingRequests.add(request);
        } else {
            for (Request req : pendingRequests) {
                // String.replace changes every '?'; for example "event?app=x&action=start" becomes
                // "event?deviceid=ID&app=x&action=start".
                requestQueue.add(buildRequest(req.getUrl().replace("?", "?deviceid=" + params.get("deviceid") + "&")));
            }
            pendingRequests.clear();
            requestQueue.add(request);
        }
    }

    public final Request buildRequest(String url) {
        Request req = new StringRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Volley policy: 5,000 ms initial timeout, up to 3 retries, and a timeout multiplier of 2
        // per retry.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2f));

        return req;
    }

    public final String buildUrl(String requestParams) {
        StringBuilder urlBuilder = new StringBuilder("https://stats.example/event");
        StringBuilder baseParams = new StringBuilder("?");
        int count = 0;
        // HashMap order is unspecified, so the base parameters may come out in any order. Example:
        // base {app=x, market=y} with "action=start" gives "?app=x&market=y&action=start" after
        // the endpoint.
        for (String key : params.keySet()) {
            if (count != 0) baseParams.append("&");
            baseParams.append(key).append("=").append(params.get(key));
            count++;
        }
        urlBuilder.append(baseParams.toString()).append("&").append(requestParams);
        return urlBuilder.toString();
    }

    public void setSubscription(String subscription) {
        // A non-empty value is stored. Null or empty removes an existing key, and when there is no
        // key it does nothing.
        if (subscription != null && !subscription.isEmpty() || !params.containsKey("subscription")) {
            if (subscription != null && !subscription.isEmpty()) {
                params.put("subscription", subscription);
            }
        } else {
            params.remove("subscription");
        }
    }

    public void sendStartEvent(String crosspromo) {
        String crossparam = "";
        // The source parameter is added only when crosspromo is non-null.
        if (crosspromo != null) crossparam = "&source=" + crosspromo;
        enqueue(buildRequest(buildUrl("action=" + EventType.start.name() + crossparam)));
    }

    public void sendAdEvent(EventType action, String network, AdConfigTypes.AdFormat medium, String term, String content) {
        // Only term is URL-encoded here; network, the medium name and content are inserted as
        // given.
        enqueue(buildRequest(buildUrl("action=" + action.name() + "&adsnetwork=" + network +
                "&adsmedium=" + medium.name() + "&adscontent=" + encode(term) + "&adstarget=" + content)));
    }

    public void sendCrossPromoEvent(EventType action, int position, String term, String content, String url) {
        enqueue(buildRequest(buildUrl("action=" + action.name() + "&pos=" + position + "&adsnetwork=crosspromo&adsmedium=native&adsterm=" + encode(term) +
                "&adscontent=" + encode(content) + "&adstarget=" + url)));
    }

    public void sendAdsViewEvent(String destination, String suffix) {
        enqueue(buildRequest(buildUrl("action=" + EventType.adsview +
                "&adsnetwork=app&adsmedium=subscription&adsterm=" + encode(suffix) +
                "&adstarget=" + encode(destination))));
    }

    /**
     * If the encoding throws, the input is returned unchanged.
     */
    public final String encode(String input) {
        try {
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return input;
    }

    public static StatsClient getInstance() {
        if (instance == null) {
            instance = new StatsClient();
        }
        return instance;
    }

    public enum EventType {
        start,
        levelend,
        adsview,
        adsclick
    }
}
