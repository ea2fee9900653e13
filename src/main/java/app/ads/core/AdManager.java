/*
 * Loads ad settings over the network, turns them into ad units held in a pool, and drives ad
 * loading and display from activity lifecycle events. init fills the shared singleton with a
 * request queue, preferences, empty settings, a pool and a native loader, registers it for
 * lifecycle callbacks and starts a fetch. A successful response goes through onResponse to
 * applySettings, and a failed one reloads the last settings JSON saved in preferences. Each
 * started activity becomes currentActivity and gets ads preloaded; one that implements
 * AdLoadCallback also receives native ad slots and a free-image limit. Subscribed users skip
 * refilling and showing.
 */
package app.ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import ads.countdown.CountdownAd;
import ads.interstitial.admob.InterstitialAdProvider;
import ads.rewarded.admob.RewardedAdProvider;
import app.ads.network.AdNetworkInfo;
import banner.BannerLoader;
import interstitial.InterstitialAdView;
import nativead.NativeAdLoader;
import net.valnelor.ClassJsonRequest;
import app.ads.unit.AdUnit;
import app.ads.unit.BannerAd;
import app.resources.compat.Compat;
import app.subscriptions.SubscriptionManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.App;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.StoreType;

import java.util.HashMap;

/**
 * Singleton that manages all ads.
 */
public class AdManager implements Application.ActivityLifecycleCallbacks, Response.Listener<AdConfig>, Response.ErrorListener {
	/**
	 * getInstance creates this on its first call, with no locking.
	 */
	public static AdManager instance;

	/**
	 * applySettings replaces this whole, and it is reset to a new AdConfig when the last activity
	 * is destroyed; its ready flag decides whether a resume fetches again.
	 */
	public AdConfig settings;
	public AdLoadCallback adHost;
	/**
	 * maybeShowAd compares this against interstitialFrequency and sets it back to zero at a
	 * multiple of that frequency.
	 */
	public int showCounter = 0;
	public AdPool adPool;
	public NativeAdLoader adLoader;
	public SharedPreferences prefs;
	public Activity currentActivity = null;
	public RequestQueue adRequester;
	public ClassJsonRequest<AdConfig> pendingRequest = null;
	/**
	 * True while a settings request is in flight, so onActivityResumed does not start a second
	 * one; both response callbacks clear it.
	 */
	public boolean loading = false;
	public boolean testMode = false;
	/**
	 * Counts created minus destroyed activities; when it reaches zero, onActivityDestroyed resets
	 * settings and pool.
	 */
	public int liveActivities = 0;

	/**
	 * Initialize AdManager. Should be done from Application class.
	 */
	public static void init(App app) {
		// Queue, preferences, settings, pool and loader are all set before callbacks are
		// registered and fetchSettings runs, because the callbacks and applySettings read each of
		// them.
		final AdManager ads = getInstance();
		ads.adRequester = Compat.Utils.newRequestQueue(app);
		// Settings JSON is cached in a private preferences file named after the package plus
		// ".ads".
		ads.prefs = app.getSharedPreferences(app.getPackageName() + ".ads", Context.MODE_PRIVATE);
		ads.settings = new AdConfig();
		ads.adPool = new AdPool();
		ads.adLoader = new NativeAdLoader(app.getBaseContext());
		app.registerActivityLifecycleCallbacks(ads);
		ads.fetchSettings();

		// The rating prompt is allowed from the first launch on install day, reminds after one
		// day, and offers a later button but no never button.
		AppRate.with(app)
				.setLaunchTimes(1)
				.setInstallDays(0)
				.setRemindInterval(1)
				.setShowLaterButton(true)
				.setShowNeverButton(false)
				.setDebug(false)
				.setStoreType(StoreType.GOOGLEPLAY)
				.monitor();
	}

	@Override
	public void onResponse(AdConfig response) {
		// A null response leaves current settings as they are, but loading is still cleared so a
		// later resume can retry.
		if (response != null) {
			// Once any response has been marked ready, onActivityResumed stops fetching again.
			response.ready = true;
			applySettings(response);
		}
		loading = false;
	}

	/**
	 * A null argument re-applies the current settings. Each enabled section builds one unit per
	 * network key, with "admob" and "cross" mapped to concrete classes and any other key skipped,
	 * then recomputes the pool weights.
	 */
	public final void applySettings(AdConfig updated) {
		if (updated != null) {
			settings = updated;
		}
		// A nonzero native step starts a native load whose completion calls refillAds, which hands
		// the new items to the current host.
		if (settings.crossNativeStep != 0) {
			adLoader.listener = new NativeAdLoader.NativeListener() {
				@Override
				public void onItemsLoaded() {
					refillAds();
				}
			};
			adLoader.loadNativeAd();
		}
		// Interstitial units are built only when the frequency is positive; they go into
		// primaryAds with adPool as their manager.
		if (settings.interstitialFrequency > 0) {
			for (String network : settings.interstitialConfig.keySet()) {
				HashMap<String, String> params = settings.interstitialConfig.get(network);
				AdUnit unit;
				if ("admob".equals(network)) {
					unit = new InterstitialAdProvider();
				} else if ("cross".equals(network)) {
					unit = new InterstitialAdView();
				} else {
					unit = null;
				}
				if (unit != null) {
					unit.parseConfig(params);
					unit.manager = adPool;
					adPool.primaryAds.add(unit);
				}
			}
			adPool.computeWeights();
		}
		// Rewarded units are built only when freeImages is positive and go into networkAds.
		if (settings.freeImages > 0) {
			for (String network : settings.rewardedConfig.keySet()) {
				HashMap<String, String> params = settings.rewardedConfig.get(network);
				AdUnit unit;
				if ("admob".equals(network)) {
					unit = new RewardedAdProvider();
				} else if ("cross".equals(network)) {
					unit = new CountdownAd();
				} else {
					unit = null;
				}
				if (unit != null) {
					unit.parseConfig(params);
					unit.manager = adPool;
					adPool.networkAds.add(unit);
				}
			}
			adPool.computeWeights();
		}
		// Banner units get no manager reference and go into bannerAds.
		if (settings.bannerEnabled) {
			for (String network : settings.bannerConfig.keySet()) {
				HashMap<String, String> params = settings.bannerConfig.get(network);
				BannerAd unit;
				if ("admob".equals(network)) {
					unit = new ads.banner.admob.BannerAd();
				} else if ("cross".equals(network)) {
					unit = new BannerLoader();
				} else {
					unit = null;
				}
				if (unit != null) {
					unit.parseConfig(params);
					adPool.bannerAds.add(unit);
				}
			}
			adPool.computeWeights();
		}
		// If an activity is already running, the new units start loading against it at once
		// instead of waiting for the next onActivityStarted.
		if (currentActivity != null) {
			adPool.preloadAll(currentActivity);
		}
		refillAds();
		// Saved here so onErrorResponse can restore it when a later fetch fails.
		Compat.Utils.putString(prefs, "ads_settings", new Gson().toJson(settings));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Fall back to the last saved settings
		if (Compat.Utils.isAvailable(currentActivity)) {

			// Settings are restored only while currentActivity is available; otherwise the failure
			// just clears loading and the current settings stay.
			if (prefs.contains("ads_settings")) {
				applySettings(new Gson().fromJson(prefs.getString("ads_settings", ""), AdConfig.class));
			}
		}
		loading = false;
	}

	/**
	 * Loads every banner for the given activity, but only when banners are enabled and at least
	 * one unit exists.
	 */
	public void attachActivity(final Activity activity) {
		if (adPool != null && settings != null && settings.bannerEnabled && adPool.bannerAds.size() > 0) {
			for (BannerAd bannerAd : adPool.bannerAds) {
				bannerAd.loadBanner(activity);
			}
		}
	}

	/**
	 * Returns early for subscribers and does nothing unless currentActivity implements
	 * AdLoadCallback. The first such activity becomes adHost and keeps that role until an
	 * AdLoadCallback activity is destroyed.
	 */
	public final void refillAds() {
		if (SubscriptionManager.getInstance().isSubscribed()) {
			return;
		}
		if (currentActivity != null && currentActivity instanceof AdLoadCallback) {
			if (adHost == null) {
				adHost = (AdLoadCallback) currentActivity;
			}
			if (settings.crossNativeStep > 0 && adLoader.initialized) {
				// This stays an empty array when no uninstalled candidate remains, so the host is
				// still called, just with no networks.
				AdNetworkInfo[] ads = new AdNetworkInfo[0];
				// One ad per crossNativeStep items of the current activity
				int count = ((AdLoadCallback) currentActivity).getCount() / settings.crossNativeStep;
				// Filter out installed ads
				adLoader.filterInstalled(currentActivity);
				// Example: 25 items with step 10 gives count 2, so two weighted picks; fewer items
				// than the step gives count 0 and an empty array.
				if (adLoader.notInstalled.size() > 0) {
					ads = new AdNetworkInfo[count];
					for (int i = 0; i < count; i++) {
						ads[i] = adLoader.pickWeighted();
					}
				}
				adHost.onNetworksLoaded(ads, settings.crossNativeStep);
			}
			// The free-image limit is passed on only when rewarded networks are configured;
			// otherwise the host gets 0.
			adHost.setLimit(settings.rewardedConfig.size() > 0 ? settings.freeImages : 0);
		}
	}

	/**
	 * Works on banners only: if banners are enabled and no unit reports ready for this activity,
	 * one unit chosen through bannerWeights is reset.
	 */
	public void showInterstitial(Activity activity) {
		if (SubscriptionManager.getInstance().isSubscribed()) {
			return;
		}
		if (adPool != null && settings != null && settings.bannerEnabled && adPool.bannerAds.size() > 0) {
			boolean wasLoaded = false;
			for (BannerAd bannerAd : adPool.bannerAds) {
				if (bannerAd.isReady(activity)) {
					wasLoaded = true;
					break;
				}
			}
			if (!wasLoaded) {
				adPool.bannerAds.get(adPool.pickIndex(adPool.bannerWeights)).reset(activity);
			}
		}
	}

	public void maybeShowAd(Activity activity) {
		if (SubscriptionManager.getInstance().isSubscribed()) {
			return;
		}
		// At frequency - 1 the next ad is shown; at a multiple of the frequency the counter resets and a queued ad goes first
		if (adPool != null && settings != null && settings.interstitialFrequency > 0 && showCounter != 0) {
			// Example with frequency 5: counter 4 calls showNext, and counter 5 or 10 resets to 0
			// and shows the first queued ad, or the next one when the queue is empty; counter 0
			// and other values do nothing.
			if (showCounter == settings.interstitialFrequency - 1) {
				adPool.showNext(activity);
			}
			else if (showCounter % settings.interstitialFrequency == 0) {
				showCounter = 0;
				// The pool is marked as showing and given the activity before either show call.
				adPool.showing = true;
				adPool.activity = activity;
				if (adPool.queuedAds.size() > 0) {
					adPool.showAd(adPool.queuedAds.remove(0));
				}
				else {
					adPool.showNext(activity);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Activity a, Bundle bundle) {liveActivities++;}

	@Override
	public void onActivityStarted(Activity a) {
		// Each started activity becomes currentActivity, so preloading and refilling target
		// whichever screen came to the front last.
		currentActivity = a;
		adPool.preloadAll(a);
		refillAds();
	}

	@Override
	public void onActivityResumed(Activity a) {
		// Fetches again on each resume until a response has been applied, but never while a
		// request is still pending.
		if (!settings.ready && !loading) {
			fetchSettings();
		}
	}

	@Override
	public void onActivityPaused(Activity a) {}

	@Override
	public void onActivityStopped(Activity a) {}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle b) {}

	@Override
	public void onActivityDestroyed(Activity a) {
		liveActivities--;
		// Destroying any AdLoadCallback activity clears adHost, so refillAds adopts the next such
		// activity.
		if (a instanceof AdLoadCallback) {
			adHost = null;
		}
		// After the last activity goes, settings return to a fresh AdConfig, the pool starts empty
		// and loading clears, so a later resume can fetch and apply again.
		if (liveActivities == 0) {
			loading = false;
			settings = new AdConfig();
			// The old pool and its units are dropped, while currentActivity is kept.
			adPool = new AdPool();
		}
	}

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public final void fetchSettings() {
		loading = true;
		final String testUrl = "https://publisher.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/settings_test.json";
		final String adsUrl = "https://publisher.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/settings.json";
		// testMode selects the test settings file instead of the live one.
		final String targetUrl = testMode ? testUrl : adsUrl;
		// This object is both listeners, so the result arrives in onResponse or onErrorResponse.
		pendingRequest = new ClassJsonRequest<>(targetUrl, AdConfig.class, this, this);
		adRequester.add(pendingRequest);
	}

}
