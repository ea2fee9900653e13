/*
 * Drives the main picture grid through its everyday jobs under Robolectric: picture order and
 * rotation, cells locked past the free count, opening the colouring screen directly or after an
 * ad, the settings dialog, promo codes and the subscription paywall. Each test seeds the stored
 * preferences or singletons first, then calls start(), which builds MainActivity and polls until
 * promo cells, pending store products and a queued rewarded ad all exist. Only then do the clicks
 * run. The helpers read cell state back from the RecyclerView and simulate taps, looper time and
 * the return from colouring, so each assertion checks what a user would see.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.core.AdManager;
import app.ads.core.AdPool;
import app.ads.network.NetworkAd;
import app.model.ResolvedText;
import app.subscriptions.SubscriptionManager;

import com.amazon.device.iap.internal.StandInStore;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen jobs, against the local server (free_img 4, promo cells every 3). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1600dp")
public class MainActivityJobsTest extends AppRun {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the screen reads, so a test can seed "shift", "promo" or "show_subscr"
     * before start() and check what the screen stored afterwards.
     */
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".main", 0);
    ActivityController<MainActivity> controller;
    MainActivity main;
    String receipt;

    @After
    public void tearDown() {
        if (receipt != null) StandInStore.cancelReceipt(receipt);
    }

    /** Starts the screen and waits for the settings (promo cells), the store and a rewarded ad. */
    void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // More items than pictures means the promo cells have been inserted, which needs the
        // settings fetched from the local server. The store and ad pool are checked too, because
        // lock handling and the choose dialog depend on them.
        until(() -> main.adapter.getItemCount() > main.adapter.pictureCount
                && SubscriptionManager.getInstance().hasPendingProducts()
                && !AdManager.getInstance().adPool.queuedConfigAds.isEmpty());
        // The conditions can hold before the last posted layout and image work has run, so a few
        // more idle rounds let the grid bind its cells.
        AppRun.settle(3);
    }

    /** The grid's pictures in order, promo cells left out. */
    List<String> pictures() {
        List<String> tags = new ArrayList<>();
        // Promo cells are skipped so the list can be compared index for index against the asset
        // folder listing.
        for (ResolvedText item : main.adapter.items)
            if (!item.isCrossPromo()) tags.add(item.tag);
        return tags;
    }

    View cell(int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws if the grid has not bound that cell yet.
        return main.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    boolean locked(int i) {
        return cell(i).findViewById(R.id.mm_ic_rewarded).getVisibility() == View.VISIBLE;
    }

    /** A cell takes the top-left pixel of the picture it shows as its background. */
    int background(int i) {
        Object drawn = ((View) cell(i).findViewById(R.id.mm_coloring_thumb).getParent()).getBackground();
        // Yields 0 while no plain colour has been set, so the polling in the tests simply keeps
        // waiting rather than failing early.
        return drawn instanceof ColorDrawable ? ((ColorDrawable) drawn).getColor() : 0;
    }

    void sent(String part, String end) throws Exception {
        // Events reach the server asynchronously, so this polls until one event both contains the
        // given part and ends with the given tail.
        until(() -> AppRun.server.events().stream().anyMatch(e -> e.contains(part) && e.endsWith(end)));
    }

    /** Steps frame by frame (one long idle would start the animation at its end). */
    boolean shakes(EditText field) {
        // Holds the largest horizontal offset seen over 30 frames of 16 ms (about half a second),
        // so any shake shows up even after the field has settled back to zero.
        float most = 0f;
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            most = Math.max(most, Math.abs(field.getTranslationX()));
        }
        return most > 0f;
    }

    /** A finger tap at (x, y) inside the given view. */
    void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets the touch handlers and any close animation run before the caller checks
        // visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    Intent started() {
        // Consumes the recorded intent, so a later assertNull(started()) means nothing new was
        // started after this call.
        return shadowOf(main).getNextStartedActivity();
    }

    File redCopy(String picture) throws Exception {
        // An 8x8 red PNG saved under the picture's own name in the "colored" directory. The grid
        // picks it up as that picture's coloured copy, and its corner pixel makes the cell
        // background red.
        File copy = new File(app.getDir("colored", 0), picture);
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(copy)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return copy;
    }

    /** The colouring screen hands back the picture it saved, as ColoringActivity does. */
    void returnFromColouring(int position, File copy) throws Exception {
        // The counter is bumped here as the colouring screen would bump it, because the ad and
        // rate-dialog decisions on return read it.
        AdManager.getInstance().showCounter++;
        // The screen is restarted and handed a new intent carrying the position and the saved
        // path, which is the route by which a coloured picture comes back.
        controller.pause().stop().restart().newIntent(new Intent(main, MainActivity.class)
                .putExtra("image_position", position).putExtra("image_path", copy.getPath())).resume();
        AppRun.settle(5);
    }

    // ---- the jobs ----

    @Test
    public void gridKeepsStoredRotationAndShowsColouredCopies() throws Exception {
        // Raw asset order. The grid must show it rotated by the stored shift, for example with 8
        // pictures and shift 3 the grid starts at raw[3] and wraps round to raw[2].
        String[] raw = app.getAssets().list("coloring");
        // The copy is written before start() so the first bind already finds it.
        redCopy(raw[3]);
        start();
        int shift = prefs.getInt("shift", -1);
        List<String> order = pictures();
        for (int i = 0; i < raw.length; i++)
            assertEquals(raw[(i + shift) % raw.length], order.get(i));
        List<ResolvedText> items = main.adapter.items;
        int coloured = items.indexOf(items.stream().filter(item -> item.tag.equals(raw[3])).findFirst().get());
        // Any other picture serves as the uncoloured control; index 1 is used when the coloured
        // one sits at 0.
        int other = coloured == 0 ? 1 : 0;
        until(() -> background(coloured) == Color.RED && background(other) == Color.WHITE);

        // A full destroy and a fresh start must keep the same order, which shows the shift is read
        // from storage rather than drawn again.
        controller.pause().stop().destroy();
        start();
        assertEquals(order, pictures());
    }

    @Test
    public void cellsFromFreeCountAreLockedUntilSubscribed() throws Exception {
        start();
        // 10 items are the pictures plus two promo cells. Locks apply by grid position: from
        // position 4 on, except promo cells.
        assertEquals(10, main.adapter.getItemCount());
        for (int i = 0; i < 10; i++)
            assertEquals(!main.adapter.items.get(i).isCrossPromo() && i >= 4, locked(i));

        receipt = StandInStore.addReceipt(app.getPackageName() + ".month").getReceiptId();
        controller.pause().resume();
        AppRun.settle(5);
        // Once subscribed, the promo cells drop out, leaving the 8 pictures and none of them
        // locked.
        assertEquals(8, main.adapter.getItemCount());
        for (int i = 0; i < 8; i++) assertFalse(locked(i));
    }

    @Test
    public void cellsOpenColouringDirectlyOrThroughChooseDialogAndAd() throws Exception {
        String first = app.getAssets().list("coloring")[0];
        // A shift of 0 puts the first asset in cell 0, so the expected extras can be built from
        // its name.
        prefs.edit().putInt("shift", 0).commit();
        File copy = redCopy(first);
        start();
        cell(0).performClick();
        Intent open = started();
        assertEquals(ColoringActivity.class.getName(), open.getComponent().getClassName());
        // The coloured copy is passed as the working image and the asset URI as the clean
        // original.
        assertEquals(copy.getPath(), open.getStringExtra("image_path"));
        assertEquals("file:///android_asset/coloring/" + first, open.getStringExtra("image_def_path"));
        assertEquals(0, open.getIntExtra("image_position", -1));

        cell(4).performClick();
        // A locked cell starts nothing at first; it opens the choose dialog instead.
        assertNull(started());
        assertEquals(View.VISIBLE, main.chooseDialog.getVisibility());
        until(() -> ((ImageView) main.findViewById(R.id.choose_dialog_image)).getDrawable() != null);
        click(R.id.choose_dialog_btn_watch);
        assertEquals(View.GONE, main.chooseDialog.getVisibility());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Dismissing the ad dialog counts as having watched it, and the colouring screen then
        // opens for position 4.
        ad.onBackPressed();
        AppRun.settle(2);
        assertEquals(4, started().getIntExtra("image_position", -1));
    }

    @Test
    public void returnFromColouringShowsCopyAndSendsLevelEnd() throws Exception {
        start();
        String name = main.adapter.items.get(4).tag;
        returnFromColouring(4, redCopy(name));
        // Returning with a saved copy unlocks the cell even though position 4 is past the free
        // count.
        assertFalse(locked(4));
        until(() -> background(4) == Color.RED);
        // The level-end event carries the picture tag and a timing value, and ends with the
        // position.
        sent("action=levelend&picturesetid=" + name + "&time=", "&pos=4");
    }

    @Test
    public void settingsDialogMailsRatesAndCloses() throws Exception {
        start();
        View dialog = main.settingsDialog;
        click(R.id.btn_settings);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        click(R.id.settings_btn_contact_us);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + main.getString(R.string.publisher_mail), mail.getDataString());
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Stands in for the user coming back from the mail app before the next button is pressed.
        controller.pause().resume(); // back from the mail app
        click(R.id.settings_btn_rate);
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());

        click(R.id.settings_btn_close);
        assertEquals(View.GONE, dialog.getVisibility());
        click(R.id.btn_settings);
        AppRun.settle(1);
        // A tap at the dialog's top-left corner lands outside its card and closes it.
        tap(dialog, 1, 1);
        assertEquals(View.GONE, dialog.getVisibility());
        click(R.id.btn_settings);
        // Back closes the open dialog and is consumed, so the activity keeps running.
        main.onBackPressed();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void promoCodeUnlocksEveryPictureAndFadesOut() throws Exception {
        start();
        click(R.id.btn_settings);
        EditText field = main.promoCodeField;
        // The code is checked as text changes, with no editor action needed; the field then shows
        // the approved text and the unlock is stored.
        field.setText("5stars");
        assertTrue(prefs.contains("promo"));
        assertEquals(main.getString(R.string.approved), field.getText().toString());
        // Long enough for the approval to fade out; the test expects the field hidden afterwards
        // with its alpha back at 1.
        AppRun.settle(15);
        for (int i = 0; i < 10; i++) assertFalse(locked(i));
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(1f, field.getAlpha(), 0f);
    }

    // ---- the rules, branches and error paths the jobs rest on ----

    @Test
    public void chooseDialogSubscribeShowsPaywallCloseFreesTheGridPromoCellOpensItsStore() throws Exception {
        // Today's date stored under show_subscr, in yyyyMMdd form, goes with the paywall staying
        // invisible at start, so the test can watch it open only from the dialog.
        prefs.edit().putString("show_subscr", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date())).commit();
        start();
        View paywall = main.findViewById(R.id.subscription_fullscreen_view);
        assertEquals(View.INVISIBLE, paywall.getVisibility());
        cell(4).performClick();
        click(R.id.choose_dialog_btn_subscribe);
        assertEquals(View.VISIBLE, paywall.getVisibility());
        assertEquals(View.GONE, main.chooseDialog.getVisibility());
        cell(5).performClick();
        // Closing the dialog on a locked cell leaves the grid usable, and cell 0 still opens
        // directly.
        click(R.id.choose_dialog_btn_close);
        assertEquals(View.GONE, main.chooseDialog.getVisibility());
        cell(0).performClick();
        assertEquals(0, started().getIntExtra("image_position", -1));

        // Position 3 is the first promo cell; clicking it opens its store URL and logs an ad click
        // with its label as the target.
        ResolvedText promo = main.adapter.items.get(3);
        cell(3).performClick();
        assertEquals(promo.url, started().getDataString());
        sent("action=adsclick&pos=3&", "&adstarget=" + promo.label);
    }

    @Test
    public void lockedCellWithoutStoreGoesStraightToAdAndNeedsNetwork() throws Exception {
        start();
        // Without a store user, a locked cell skips the choose dialog and goes straight to the
        // rewarded ad.
        SubscriptionManager.getInstance().setUser(null, null);
        cell(4).performClick();
        assertEquals(View.GONE, main.chooseDialog.getVisibility());
        ShadowDialog.getLatestDialog().onBackPressed();
        AppRun.settle(2);
        assertEquals(4, started().getIntExtra("image_position", -1));

        // No active network: the locked cell then shows a toast, starts nothing and leaves no
        // current picture selected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cell(5).performClick();
        assertEquals(main.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertNull(main.currentPicture);
    }

    @Test
    public void rateDialogIsOfferedOnEvenCountsThatAreNoAdTurn() throws Exception {
        start();
        File copy = redCopy(main.adapter.items.get(0).tag);
        AdManager ads = AdManager.getInstance();
        // returnFromColouring bumps 1 to 2; the test expects no rate dialog at that count with the
        // stored frequency.
        ads.showCounter = 1;
        returnFromColouring(0, copy);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ads.settings.interstitialFrequency = 3;
        // With frequency 3 the counter becomes 4, which is even and not a multiple of 3, and the
        // rate dialog appears.
        ads.showCounter = 3;
        returnFromColouring(0, copy);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void settingsActionsRunOnceCardKeepsDialogRateFallsBackToWeb() throws Exception {
        start();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL resolves, and checkActivities makes an unresolvable start throw,
        // so the market link fails and rate falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        click(R.id.btn_settings);
        AppRun.settle(1);
        View card = main.findViewById(R.id.choose_dialog_card);
        // A tap inside the card must not close the dialog, unlike the tap outside it in the
        // settings job.
        tap(main.settingsDialog, card.getLeft() + 5, card.getTop() + 5);
        assertEquals(View.VISIBLE, main.settingsDialog.getVisibility());
        click(R.id.settings_btn_rate);
        assertEquals(web, started().getDataString());
        // Neither a second rate click nor a contact click starts anything.
        click(R.id.settings_btn_rate);
        click(R.id.settings_btn_contact_us);
        assertNull(started());
    }

    @Test
    public void storedPromoKeepsEveryPictureOpenAndHidesTheField() throws Exception {
        // Any stored "promo" value counts as unlocked on start.
        prefs.edit().putString("promo", "1").commit();
        start();
        for (int i = 0; i < 10; i++) assertFalse(locked(i));
        click(R.id.btn_settings);
        assertEquals(View.GONE, main.promoCodeField.getVisibility());
    }

    @Test
    public void wrongCodesShakeTheFieldAndGettestSwitchesToTestAds() throws Exception {
        start();
        click(R.id.btn_settings);
        EditText field = main.promoCodeField;
        field.setText("wrong");
        // A wrong five-letter code is only judged on the done action, not while typing.
        assertFalse(shakes(field));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shakes(field));
        // A 15-character entry is rejected as soon as it is typed.
        field.setText("fifteen_chars_x");
        assertTrue(shakes(field));

        field.setText("get!test");
        // The test expects the "!" filtered out of the field, leaving the test-mode command.
        assertEquals("gettest", field.getText().toString());
        assertTrue(AdManager.getInstance().testMode);
        assertEquals(View.GONE, main.settingsDialog.getVisibility());
        FrameLayout content = main.findViewById(android.R.id.content);
        // Test mode adds a "TEST" label as the last child of the content frame.
        assertEquals("TEST", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        AdPool pool = AdManager.getInstance().adPool;
        // The pool is refetched in test mode; wait until it holds one network ad with its app list
        // loaded.
        until(() -> pool.primaryAds.size() == 1 && ((NetworkAd) pool.primaryAds.get(0)).packages.length > 0);
        assertEquals("Sky Paint", ((NetworkAd) pool.primaryAds.get(0)).packages[0].appName);
        // After the switch to test ads, the test expects the cell at position 2 to become locked.
        until(() -> locked(2));
    }
}
