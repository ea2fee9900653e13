/*
 * Loads the cross-promotion list for native ads: the constructor opens its SharedPreferences and
 * sends a JSON request at once, and both success and failure end in storeItems. storeItems takes
 * the new list, or the saved copy when the request failed, writes it back, marks the loader
 * initialized and notifies the listener. load and parseConfig do nothing, so loadNativeAd is the
 * only way to fetch; it sends a request only while no list has been stored.
 */
package nativead;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.ads.core.AdConfigTypes;
import app.ads.core.AdManager;
import app.ads.network.AdNetworkInfo;
import app.ads.network.NetworkAd;
import net.valnelor.TypeJsonRequest;
import app.resources.compat.Compat;
import com.google.gson.Gson;

import java.util.HashMap;

public class NativeAdLoader extends NetworkAd implements Response.Listener<AdNetworkInfo[]>, Response.ErrorListener {
    /**
     * Assigned after construction; a response that arrives before it is set stores the list
     * without notifying anyone.
     */
    public NativeListener listener;

    public interface NativeListener {
        // Called once a promo list is available.
        void onItemsLoaded();
    }

    @Override
    public void onResponse(AdNetworkInfo[] loadedItems) {
        storeItems(loadedItems);
    }

    @Override
    public void load(Activity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        storeItems(null);
    }

    @Override
    public void parseConfig(HashMap<String, String> hashMap) {
    }

    public NativeAdLoader(Context context) {
        // Opened before loadNativeAd, since storeItems reads it when the response arrives.
        this.prefs = context.getSharedPreferences(context.getPackageName() + ".crossnative", Context.MODE_PRIVATE);
        loadNativeAd();
    }

    public final void loadNativeAd() {
        // initialized becomes true only once storeItems has a list, so calling again after a
        // failure with no saved copy resends the request.
        if (!this.initialized) {
            TypeJsonRequest<AdNetworkInfo[]> typeJsonRequest = new TypeJsonRequest<>(AdManager.getInstance().testMode
                    ? "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_native_test.json"
                    : "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_native.json",
                    AdConfigTypes.formatType, this, this);
            AdManager.getInstance().adRequester.add(typeJsonRequest);
        }
    }

    // A null list means the request failed; the last cached list is used instead.
    public final void storeItems(AdNetworkInfo[] loadedItems) {
        Gson json = new Gson();
        // Cases: a fresh list is taken; null with a saved copy restores it; null with nothing
        // saved leaves packages null and skips everything below.
        if (loadedItems != null || !this.prefs.contains("cross_native")) {
            this.packages = loadedItems;
        } else {
            this.packages = json.fromJson(this.prefs.getString("cross_native", ""), AdConfigTypes.formatType);
        }
        if (this.packages != null) {
            // A restored copy is also written back unchanged, and the listener fires for it as for
            // a fresh list.
            Compat.Utils.putString(this.prefs, "cross_native", json.toJson(this.packages));
            this.initialized = true;
            if (this.listener != null) {
                this.listener.onItemsLoaded();
            }
        }
    }
}
