/*
 * Drives the main picture grid. It loads the bundled coloring assets in a stored rotated order,
 * swaps in saved colored copies, locks pictures past a limit unless a promo code or a subscription
 * lifts it, and mixes in cross-promo tiles when the ad layer reports networks. A picture waiting
 * to open is held in currentPicture; showRewardedAd leads to onRewardResult, which calls
 * openColoringScreen to record startTime and launch the coloring screen. When that screen returns,
 * onNewIntent writes the colored path back into the grid, sends a level-end stat and may show a
 * rate prompt. Subscription callbacks toggle the subscribe button, and subscribing strips ad tiles
 * and unlocks everything.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.core.AdLoadCallback;
import app.ads.core.AdManager;
import app.ads.core.AdPool;
import app.ads.network.AdNetworkInfo;
import app.ads.unit.AdTag;
import app.ads.unit.AdUnit;
import app.ads.unit.AdUnitWithConfig;
import app.main.grid.ColoringListAdapter;
import app.main.grid.GridSpacingDecoration;
import app.main.listeners.AlphaUpdateListener;
import app.main.listeners.DeferredMainTask;
import app.main.listeners.HideOnEndListener;
import app.main.listeners.PromoTextWatcher;
import app.main.listeners.SearchEditorListener;
import app.model.ResolvedText;
import app.model.Tagged;
import app.resources.compat.Compat;
import app.stats.StatsClient;
import app.subscription.SubscriptionActivity;
import app.subscriptions.SkuProduct;
import app.subscriptions.IapListener;
import app.subscriptions.SubscriptionManager;
import app.subscriptions.SubscriptionStore;

import com.amazon.device.iap.PurchasingService;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Main screen with the grid of coloring pictures.
 */
public class MainActivity extends SubscriptionActivity
    implements
        LifecycleObserver,
        AdLoadCallback,
        Tagged,
        AdTag,
        View.OnClickListener,
        SubscriptionManager.SubscriptionCallback {

    public EditText promoCodeField;
    public ImageButton subscribeButton;
    public ViewGroup settingsDialog;

    /**
     * items holds pictures and cross-promo tiles together, while pictureCount counts only
     * pictures; onNetworksLoaded compares the two to tell whether tiles have already been
     * inserted.
     */
    public ColoringListAdapter adapter;

    // Picture to open once the rewarded ad is done
    public ResolvedText currentPicture;
    /**
     * Keys used here are "promo", whose presence alone lifts all locks, "show_subscr", the last
     * day the start-offer check ran, and "shift", the fixed rotation of the picture list.
     */
    public SharedPreferences prefs;
    /**
     * Set by the contact and rate buttons so repeat taps are ignored; cleared in onResume and
     * whenever either dialog is hidden.
     */
    public boolean actionPending = false;   // flag for UI dialog
    public ViewGroup chooseDialog;

    /**
     * Set when the coloring screen opens; onNewIntent subtracts it from the current time to report
     * the seconds spent.
     */
    public long startTime;
    public RecyclerView recyclerView;

    public ProgressWheel progressWheel;

    /**
     * Whether to offer the subscription automatically once the
     * subscription state is known. Cleared after the first offer
     * and on later starts of the same day.
     */
    public boolean showAppStartPrompt = true;

    /**
     * Locks the pictures from the given position on; 0 unlocks all.
     */
    @Override
    public void setLimit(int limit) {
        // disable all limits if promo code exists
        if (prefs.contains("promo") && limit != 0)
            limit = 0;

        // activate limit
        final ColoringListAdapter a = adapter;
        // Cross-promo tiles and pictures that already have a saved colored copy (non-empty text)
        // keep their lock state; only uncolored pictures change. With limit 4, indexes 0 to 3 are
        // unlocked and 4 onward are locked. The index counts ad tiles too, because i runs over
        // items.
        for (int i = 0; i < a.items.size(); i++) {
            if (!a.items.get(i).isCrossPromo()) {
                String text = a.items.get(i).text;
                if (!(text != null && !text.equals("")))
                    if (i >= limit && limit != 0)
                        a.items.get(i).locked = true;
                    else
                        a.items.get(i).locked = false;
            }
        }
        // refresh
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted with runOnUiThread so the whole-grid refresh runs on the main thread,
                // whichever thread called setLimit.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @return number of coloring pictures in the grid
     */
    @Override
    public int getCount() {
        // Counts only pictures from the asset folder; ad tiles inserted later are not included.
        return adapter.pictureCount;
    }

    @Override
    public void onCreate(Bundle options) {
        super.onCreate(options);

        prefs = getSharedPreferences(getPackageName() + ".main",
                Context.MODE_PRIVATE);

        Date nowDate = Calendar.getInstance().getTime();
        // Days are compared as yyyyMMdd strings, so any two times on the same calendar day match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        // offer subscription during first visit of day
        if (!prefs.contains("show_subscr")) {
            // On the very first launch today's day is stored and the prompt stays enabled.
            prefs.edit().putString("show_subscr",
                    dateFormat.format(nowDate)).apply();
        } else try {
            // An empty or malformed stored value raises ParseException, which is swallowed;
            // showAppStartPrompt stays true and the stored value is not rewritten.
            Date old = dateFormat.parse(prefs.getString("show_subscr", ""));

            if (old != null)
                // same day, skip auto dialog
                if (dateFormat.format(old)
                        .equals(dateFormat.format(nowDate))) {

                    // A second start on the same day turns off the automatic offer; the stored day
                    // is rewritten in either case.
                    showAppStartPrompt = false;
                }

            // mark today as shown
            prefs.edit().putString("show_subscr",
                    dateFormat.format(nowDate)).apply();
        } catch (ParseException e) {
            // do nothing
        }

        // initialize Amazon In App Purchases
        SubscriptionManager subscriptions = SubscriptionManager.getInstance();
        // The manager receives main-looper messages as the Handler callback. Three subscription
        // SKUs are built from the package name with .week, .month and .year suffixes.
        subscriptions.handler = new Handler(Looper.getMainLooper(), subscriptions);
        subscriptions.products = new ArrayList<>();
        String packageName = getPackageName();
        subscriptions.products.add(new SkuProduct(packageName + ".week"));
        subscriptions.products.add(new SkuProduct(packageName + ".month"));
        subscriptions.products.add(new SkuProduct(packageName + ".year"));
        subscriptions.store = new SubscriptionStore(getApplicationContext());
        PurchasingService.registerListener(this, new IapListener(SubscriptionManager.getInstance()));
        SubscriptionManager.getInstance().listener = this;
        // Products, store and listener are all set before getUserData is requested, so the
        // purchase responses find them in place.
        PurchasingService.getUserData();

        // init stats
        StatsClient.getInstance().sendStartEvent(null);

        // create main layout
        setContentView(R.layout.activity_main);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        progressWheel = findViewById(R.id.progress_wheel);

        // configure grid
        int col = 2;
        // Two-column grid with 10dp spacing between cells.
        GridLayoutManager manager = new GridLayoutManager(this, col);
        recyclerView = findViewById(R.id.easyRecyclerView);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(col, Compat.Utils.dpToPx(10), true));
        adapter = new ColoringListAdapter(this);
        recyclerView.setAdapter(adapter);

        // reference to existing and colored images
        File target = getDir("colored", MODE_PRIVATE);
        ArrayList<ResolvedText> list = new ArrayList<>();
        try {
            AssetManager manager1 = getAssets();
            if (manager1 != null) {
                String[] raw = manager1.list("coloring");
                if (raw != null) {
                    // The rotation offset is drawn at random from 0 to raw.length-1 on the first
                    // run and then stored, so the order stays fixed across launches. With 5 files
                    // and shift 2, the grid order is raw[2], raw[3], raw[4], raw[0], raw[1].
                    int shift = prefs.getInt("shift", new Random(System.currentTimeMillis()).nextInt(raw.length));
                    if (!prefs.contains("shift"))
                        prefs.edit().putInt("shift", shift).apply();

                    for (int i = shift; i < raw.length; i++) {
                        ResolvedText item = new ResolvedText();
                        // fallbackText points at the bundled asset and tag is its file name after
                        // the last slash. text becomes the absolute path of a saved colored copy,
                        // or an empty string when there is none.
                        item.fallbackText = "file:///android_asset/coloring/" + raw[i];
                        item.tag = item.fallbackText.substring(item.fallbackText.lastIndexOf("/") + 1);
                        item.text = raw[i];
                        item.text = resolveCachedPath(target, item.text);
                        list.add(item);
                    }
                    // Second half of the rotation: the files before shift are appended after the
                    // tail.
                    for (int i = 0; i < shift; i++) {
                        ResolvedText item = new ResolvedText();
                        item.fallbackText = "file:///android_asset/coloring/" + raw[i];
                        item.tag = item.fallbackText.substring(item.fallbackText.lastIndexOf("/") + 1);
                        item.text = raw[i];
                        item.text = resolveCachedPath(target, item.text);
                        list.add(item);
                    }
                }
            }
        } catch (IOException e) {
            // If listing the assets fails, the grid stays empty.
            e.printStackTrace();
        }

        adapter.items.clear();
        adapter.items = list;

        // pictureCount is fixed here to the number of pictures, before any ad tiles are added.
        adapter.pictureCount = list.size();
        adapter.refreshPositions();

        // initialize dialog
        settingsDialog = findViewById(R.id.settings_dialog);
        // Taps on the dim background close the dialog through onClick. The card has no case in
        // onClick, so a tap on it only hides the keyboard and system bars.
        settingsDialog.setOnClickListener(this); // this is parent
        settingsDialog.findViewById(R.id.choose_dialog_card).setOnClickListener(this);
        settingsDialog.findViewById(R.id.settings_btn_close).setOnClickListener(this);
        settingsDialog.findViewById(R.id.settings_btn_contact_us).setOnClickListener(this);
        settingsDialog.findViewById(R.id.settings_btn_rate).setOnClickListener(this);

        promoCodeField = findViewById(R.id.settings_edit_text_promo_code);
        promoCodeField.addTextChangedListener(new PromoTextWatcher(this));
        promoCodeField.setOnEditorActionListener(new SearchEditorListener(this));

        chooseDialog = findViewById(R.id.choose_dialog);
        chooseDialog.findViewById(R.id.choose_dialog_btn_close).setOnClickListener(this);
        chooseDialog.findViewById(R.id.choose_dialog_btn_watch).setOnClickListener(this);
        chooseDialog.findViewById(R.id.choose_dialog_btn_subscribe).setOnClickListener(this);

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a promo code has been accepted, the field stays hidden every time the
                // dialog opens.
                if (prefs.contains("promo"))
                    promoCodeField.setVisibility(View.GONE);

                settingsDialog.setVisibility(View.VISIBLE);
            }
        });
        subscribeButton = findViewById(R.id.btn_subscription);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscription("main_menu_no_ads_button", true);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A start from the notification is reported as its own start event.
        if (intent.getAction() != null) {
            // user clicks on notification
            if (intent.getAction().equals("com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.NOTIFICATION"))
                StatsClient.getInstance().sendStartEvent("notification");
        }

        // user came back, track his last selection
        Bundle b = intent.getExtras();
        if (b != null) {
            // Both extras are required; a position of -1 or an empty path means there is nothing
            // to update.
            int checkPos = b.getInt("image_position", -1);
            String path = b.getString("image_path", "");

            // user has colored
            if (checkPos != -1 && !path.equals("")) {
                // image_position is used directly as an index into items, so it must match what
                // openColoringScreen sent. The item now shows the colored copy, unlocked and
                // selected, and the payload allows a partial rebind.
                adapter.items.get(checkPos).text = path;

                adapter.items.get(checkPos).locked = false;
                adapter.items.get(checkPos).selected = true;

                adapter.notifyItemChanged(checkPos, "updateCache");

                StatsClient s = StatsClient.getInstance();

                String name = adapter.items.get(checkPos).tag;

                // Seconds since openColoringScreen stored startTime; for example, 95000 ms gives
                // 95.
                long spentSeconds = (System.currentTimeMillis() - startTime) / 1000L;
                // The level-end event carries the picture's file name, the time spent and the grid
                // position.
                s.enqueue(s.buildRequest(s.buildUrl(
                        // level end event
                        "action=" + StatsClient.EventType.levelend.name() + "&" +
                                // picture set
                                "picturesetid=" + s.encode(name) + "&" +
                                // seconds
                                "time=" + spentSeconds + "&" +
                                // pos
                                "pos=" + checkPos)));

                // The rate prompt is considered only when the ad manager has a pool and settings
                // and its show counter is above zero.
                AdManager m = AdManager.getInstance();
                if (m.adPool == null)
                    return;

                if (m.settings == null)
                    return;

                if (m.showCounter == 0)
                    return;

                boolean isFrequentAd = false;
                // Counts that fall on the interstitial frequency are left to the ad. With
                // frequency 3, a count of 6 returns here while a count of 4 passes on.
                if (m.settings.interstitialFrequency > 0 && m.showCounter % m.settings.interstitialFrequency == 0)
                    isFrequentAd = true;

                if (isFrequentAd)
                    return;

                // Even counts that are not interstitial turns may show the rate dialog, subject to
                // the rating library's own conditions. With frequency 3, a count of 4 qualifies
                // and a count of 5 does not.
                if (m.showCounter % 2 == 0) {
                    AppRate.showRateDialogIfMeetsConditions(this);
                }
            }
        }
    }

    @Override
    public void onNetworksLoaded(AdNetworkInfo[] networks, int interval) {
        ColoringListAdapter a = adapter;
        // Equal sizes mean no ad tiles are in the list yet, so tiles are inserted. Otherwise
        // existing tiles are refreshed or, when there are no networks, removed.
        if (a.pictureCount == a.items.size()) {
            if (networks.length != 0) {
                List<ResolvedText> temp = new ArrayList<>();

                int cur = 0;
                // An ad tile goes before every item whose index is a positive multiple of
                // interval, cycling through the networks. With interval 3 and 7 pictures, the list
                // becomes P0 P1 P2 A P3 P4 P5 A P6.
                for (int i = 0; i < a.items.size(); i++) {
                    if (i != 0 && i % interval == 0 && networks[cur] != null) {

                        // create ad item
                        ResolvedText ad = new ResolvedText();
                        // Each ad tile takes the network's name, image, store link and package;
                        // its tag is the image file name after the last slash.
                        ad.fallbackLabel = networks[cur].appName;
                        ad.overrideText = networks[cur].imageUrl;
                        ad.tag = ad.overrideText.substring(ad.overrideText.lastIndexOf("/") + 1);
                        ad.url = networks[cur].marketUrl;
                        ad.label = networks[cur].packageName;
                        cur++;
                        // Wraps around so that slots beyond the number of networks reuse them in
                        // order.
                        if (cur >= networks.length)
                            cur = 0;
                        temp.add(ad);
                    }
                    temp.add(a.items.get(i));
                }
                a.items.clear();
                a.items.addAll(temp);
                // refreshPositions is called after each change to the list's length.
                a.refreshPositions();
            }
        } else {
            if (networks.length > 0) {
                int cur = 0;
                for (int i = 0; i < a.items.size(); i++) {
                    // Existing cross-promo tiles are rewritten in place, so the list length and
                    // picture indexes stay the same.
                    if (!a.items.get(i).isCrossPromo())
                        continue;

                    if (networks[cur] != null) {
                        a.items.get(i).fallbackLabel = networks[cur].appName;
                        a.items.get(i).overrideText = networks[cur].imageUrl;
                        a.items.get(i).tag = a.items.get(i).overrideText.substring(
                                a.items.get(i).overrideText.lastIndexOf("/") + 1);
                        a.items.get(i).url = networks[cur].marketUrl;
                        a.items.get(i).label = networks[cur].packageName;
                        cur++;
                        if (cur >= networks.length)
                            cur = 0;
                    }
                }
            } else {
                // An empty network list, such as the one onSubscribed sends, removes every
                // cross-promo tile.
                List<ResolvedText> stash = new ArrayList<>();
                for (ResolvedText p : a.items)
                    if (p.isCrossPromo())
                        stash.add(p);

                a.items.removeAll(stash);

                stash.clear();
                a.refreshPositions();
            }
        }

        // Further UI work is posted to the main thread once the list has been edited.
        this.runOnUiThread(new DeferredMainTask(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        SubscriptionManager.getInstance();
    }

    /**
     * Checks the promo code field; called on text changes and editor actions.
     */
    static public void handlePromoInput(MainActivity activity, boolean showDebugInfo) {
        // remove special characters
        String trimmed = activity.promoCodeField.getText().toString();
        // Only letters, digits, spaces, underscores and hyphens are kept. If anything was removed,
        // the field is rewritten and this check ends without testing the code.
        trimmed = trimmed.replaceAll("[^a-zA-Z0-9 _-]", "");
        if (!activity.promoCodeField.getText().toString().equals(trimmed)) {
            activity.promoCodeField.setText(trimmed);
        } else {
            trimmed = activity.promoCodeField.getText().toString();
            // The match ignores case. The stored value is the activity's hash code, but only the
            // key's presence is checked, in setLimit and by the settings button.
            if (trimmed.equalsIgnoreCase("5stars")) {
                activity.prefs.edit().putString("promo", String.valueOf(activity.hashCode())).apply();

                // A limit of 0 unlocks every picture at once.
                activity.setLimit(0);
                // fade out the promo field
                activity.promoCodeField.setText(R.string.approved);

                // After a 100 ms delay a value runs from 1 to 0 over 500 ms, feeding
                // AlphaUpdateListener on each frame and HideOnEndListener when it ends.
                ValueAnimator start_m = ValueAnimator.ofFloat(1.f, 0.f);
                start_m.addUpdateListener(new AlphaUpdateListener(activity));
                start_m.addListener(new HideOnEndListener(activity));
                start_m.setStartDelay(100);
                start_m.setDuration(500);
                start_m.start();
            } else {

                // A wrong code shakes the field every time when showDebugInfo is false, and only
                // at length 15 when it is true. Other lengths with showDebugInfo true go on to the
                // test-code check.
                if (!showDebugInfo || trimmed.length() == 15) {
                    AnimatorSet mAnimatorSet = new AnimatorSet();
                    // Three 100 ms steps played in sequence move the field sideways and bring it
                    // back to 0.
                    ObjectAnimator moveIn = ObjectAnimator.ofFloat(activity.promoCodeField, "translationX", 0f, 10f);
                    ObjectAnimator moveOut = ObjectAnimator.ofFloat(activity.promoCodeField, "translationX", 10f, -20f);
                    ObjectAnimator moveBack = ObjectAnimator.ofFloat(activity.promoCodeField, "translationX", -10f, 0f);
                    moveIn.setDuration(100);
                    moveOut.setDuration(100);
                    moveBack.setDuration(100);
                    mAnimatorSet.playSequentially(moveIn, moveOut, moveBack);
                    mAnimatorSet.start();
                } else {
                    // The test code puts the ad manager into test mode, empties every ad queue and
                    // weight table, fetches settings again and pins a red TEST label over the
                    // content.
                    if (trimmed.equalsIgnoreCase("gettest")) {
                        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(activity.promoCodeField.getApplicationWindowToken(), 0);
                        activity.hideSystemUi();
                        AdManager manager = AdManager.getInstance();
                        manager.testMode = true;
                        AdPool pool = manager.adPool;
                        pool.primaryAds.clear();
                        pool.queuedAds.clear();
                        pool.networkAds.clear();
                        pool.queuedConfigAds.clear();
                        pool.bannerAds.clear();
                        pool.primaryWeights = new double[0];
                        pool.networkWeights = new double[0];
                        pool.bannerWeights = new double[0];
                        manager.fetchSettings();
                        TextView used = new TextView(activity);
                        used.setText("TEST");
                        used.setTextColor(Color.RED);
                        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(used);
                        activity.hideSettingsDialog();
                    }
                }
            }
        }

    }

    /**
     * Handles clicks in the settings and choose dialogs.
     */
    @Override
    public void onClick(final View v) {

        // Every dialog click first hides the soft keyboard and the system bars.
        InputMethodManager imm = ((InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        hideSystemUi();

        switch (v.getId()) {
            case R.id.choose_dialog_btn_watch:
                chooseDialog.setVisibility(View.GONE);
                // The choose dialog is hidden before the ad starts, and currentPicture stays set
                // for the reward result.
                showRewardedAd();
                break;
            case R.id.choose_dialog_btn_subscribe:
                // With no break here, the close case also runs, so the dialog is hidden and
                // currentPicture is cleared after the offer opens.
                showSubscription("main_menu_dialog", true);
            case R.id.choose_dialog_btn_close:
                hideWatchDialog();
                break;

            case R.id.settings_btn_contact_us:
                // Repeat taps are ignored until onResume or a dialog hide clears actionPending.
                if (actionPending)
                    return;
                actionPending = true;

                String email = getString(R.string.publisher_mail);
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + email));

                // The body ends with the device model, the package name and a fixed version
                // number.
                intentEmail.putExtra(android.content.Intent.EXTRA_TEXT,
                        String.format(Locale.ENGLISH,
                                "\n\n\n\nPlease, don't remove: " +
                                        "\ndevice: %1$s" +
                                        "\napp: %2$s" +
                                        "\nver: %3$d",
                                Build.MODEL, getPackageName(), 2));
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(getApplicationInfo().labelRes));
                startActivity(Intent.createChooser(intentEmail, "Send Email"));
                break;
            case R.id.settings_btn_rate:
                if (actionPending)
                    return;
                actionPending = true;

                try {
                    // The store app link is tried first. If no activity handles it, the
                    // RuntimeException leads to the web store page instead.
                    startActivity(Compat.Utils.viewIntent("market://details?id=" + getPackageName()));
                } catch (RuntimeException anfe) {
                    startActivity(Compat.Utils.viewIntent("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                break;

            case R.id.settings_btn_close:
            case R.id.settings_dialog:
                hideSettingsDialog();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings dialog first and leaves the screen only when that dialog is
        // already hidden.
        if (settingsDialog.getVisibility() == View.VISIBLE) {
            hideSettingsDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so the buttons respond again after returning from the mail
        // or store app.
        actionPending = false;

        super.onResume();

        SubscriptionManager.getInstance().start(this);

        // Each return to this screen lets the ad manager decide whether to show an ad.
        AdManager.getInstance().maybeShowAd(this);
    }

    public final void hideWatchDialog() {
        actionPending = false;
        chooseDialog.setVisibility(View.GONE);
        // onActivityResult checks currentPicture, so a picture dropped here is not opened from
        // there.
        currentPicture = null;
    }

    public final void hideSettingsDialog() {
        actionPending = false;
        settingsDialog.setVisibility(View.GONE);
    }

    /**
     * Returns the path of the saved colored copy of a picture, or an empty string.
     */
    public final String resolveCachedPath(File dir, String name) {
        // The file name comes from Compat.Utils.coloredFileName. An empty result marks the picture
        // as not yet colored, and setLimit relies on that.
        File file = new File(dir, Compat.Utils.coloredFileName(name));
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Shows a rewarded ad before opening the selected picture.
     */
    public final void showRewardedAd() {
        // Without a connection, the pending picture is dropped and no ad is requested.
        if (!Compat.Utils.isAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.internet_required, Toast.LENGTH_LONG).show();

            currentPicture = null;
            return;
        }

        progressWheel.setVisibility(View.VISIBLE);

        AdManager m = AdManager.getInstance();
        AdPool instance = m.adPool;
        if (instance == null)
            return;

        // The pool is told that an ad is loading and which activity it should report back to.
        instance.loading = true;
        instance.activity = this;

        // use queued ads first
        if (instance.queuedConfigAds.size() > 0) {
            AdUnit adUnit = instance.queuedConfigAds.remove(0);

            ((AdUnitWithConfig) adUnit).setTag(this);

            instance.showAd(adUnit);
            return;
        }

        // Otherwise a network ad is chosen by weight from networkWeights and loaded, with this
        // activity as both the context and the load callback.
        if (instance.networkAds.size() > 0) {

            if (instance.queuedConfigAds.size() == 0) {
                AdUnit adUnit = instance.networkAds.get(instance.pickIndex(instance.networkWeights));
                ((AdUnitWithConfig) adUnit).init(this, this);
                return;
            } else {
                AdUnit adUnit = instance.queuedConfigAds.remove(0);

                ((AdUnitWithConfig) adUnit).setTag(this);

                instance.enqueue(adUnit);
                return;
            }
        }

        // no ads available, open the picture
        instance.onAdClosed(null);
        onRewardResult(true);
    }

    /**
     * Hides the progress and opens the picture if the ad was rewarded.
     */
    public void onRewardResult(boolean rewarded) {
        // The progress wheel shown by showRewardedAd is hidden on either outcome.
        progressWheel.setVisibility(View.INVISIBLE);
        if (rewarded)
            openColoringScreen();
        else
            currentPicture = null;

        // Both outcomes end with the choose dialog hidden and actionPending reset.
        hideWatchDialog();
    }

    /**
     * Go to coloring screen like unlocked
     */
    public final void openColoringScreen() {
        // statistics
        startTime = System.currentTimeMillis();

        Intent intent = new Intent(MainActivity.this,
                ColoringActivity.class);
        // The caller must set currentPicture. Its priority is sent as image_position and comes
        // back in onNewIntent as an index into items.
        intent.putExtra("image_path", currentPicture.getImagePath());
        intent.putExtra("image_def_path", currentPicture.fallbackText);
        intent.putExtra("image_position", currentPicture.priority);
        startActivity(intent);

        // Cleared once launched, so a later reward result cannot open the same picture twice.
        currentPicture = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // When this request returns, any pending picture is opened as rewarded, whatever the
            // result code.
            case 34879:
                if (currentPicture != null)
                    onRewardResult(true);
        }
    }

    @Override
    public void onSubscribed() {
        subscribeButton.setVisibility(View.INVISIBLE);

        hideFullscreen();

        AdManager manager = AdManager.getInstance();
        // The reset goes to the ad manager's current activity, or to adHost if it is already set.
        // An empty network list with interval 0 removes the ad tiles without any modulo by zero,
        // and a limit of 0 unlocks all pictures.
        Activity activity = manager.currentActivity;
        if (activity != null && activity instanceof AdLoadCallback) {
            if (manager.adHost == null)
                manager.adHost = (AdLoadCallback) activity;

            manager.adHost.onNetworksLoaded(new AdNetworkInfo[0], 0);
            manager.adHost.setLimit(0);
        }
    }

    /** sub state */
    @Override
    public void onUnsubscribed() {
        subscribeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotReady() {
        subscribeButton.setVisibility(View.INVISIBLE);
    }

    /** sub state maybe changed */
    @Override
    public void onSubscriptionsChanged() {
        // The button shows again. On the first change per activity instance, the start offer may
        // open if the user is not subscribed and the offer was not already made today.
        subscribeButton.setVisibility(View.VISIBLE);

        // offer on app start
        if ( showAppStartPrompt
                && !SubscriptionManager
                        .getInstance().isSubscribed()) {
            showAppStartPrompt = false;
            showSubscription("app_start", false);
        }
    }

}
