/*
 * Exercises ColoringActivity through real touches and clicks on ring.png, reading results from the
 * fill task's board pixels, its change list and the image matrix. open() builds the activity with
 * the extras the main screen passes and waits until the board is loaded; tap() maps a bitmap pixel
 * through the image matrix to screen coordinates, sends down and up, and waits for the fill queue
 * to drain. Every test calls open first, since tap, px, outline, matrix and saved all read the
 * activity it sets. Saved output is checked by decoding the PNG at coloredPath.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.palette.picker.ColorPickerDialog;
import app.palette.view.PaletteRowView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker.StickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The colouring screen's jobs as a user does them, on ring.png (outside, band, inner disc). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringActivityJobsTest extends AppRun {

    /**
     * Default picture for every open; the scale check below treats it as 240 pixels across.
     */
    static final String RING = "file:///android_asset/coloring/ring.png";
    /**
     * Bitmap coordinates: (DISC, BAND) lies in the ring's band, (DISC, DISC) in the inner disc,
     * (OUT, OUT) outside the ring; DISC is also the column outline() scans.
     */
    static final int BAND = 50, DISC = 120, OUT = 5;

    ActivityController<ColoringActivity> controller;
    ColoringActivity a;

    /** Opens the screen with the extras MainActivity.openColoringScreen puts. */
    void open(String path) throws Exception {
        // image_position 3 is handed back to MainActivity by the home button, as the last test
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra("image_path", path).putExtra("image_def_path", RING).putExtra("image_position", 3);
        controller = Robolectric.buildActivity(ColoringActivity.class, intent).setup();
        a = controller.get();
        // The board is built off the main thread, so until() settles rounds until it exists.
        until(() -> a.fillTask.board != null);
    }

    static void touch(View view, int action, float x, float y, long time) {
        // One pointer, with down time and event time both t and metaState 0.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the picture where bitmap pixel (x, y) is shown and lets the fill finish. */
    void tap(int x, int y) throws Exception {
        // The +0.5 aims at the pixel's centre so truncation after mapping cannot land on a
        // neighbour; at scale 2, pixel (120, 50) maps to (241, 101) plus the translation.
        float[] p = {x + 0.5f, y + 0.5f};
        a.imageView.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        touch(a.imageView, ACTION_DOWN, p[0], p[1], t);
        // Up comes 50 ms after down, well inside a tap rather than a long press.
        touch(a.imageView, ACTION_UP, p[0], p[1], t + 50);
        // An empty seed queue with no fill running means the board is final; taps that fill
        // nothing meet this at once.
        until(() -> a.fillTask.seeds.isEmpty() && !a.fillTask.running);
    }

    int px(int x, int y) {
        return a.fillTask.board.getPixel(x, y);
    }

    /**
     * Row of the first black pixel going down column DISC from the top, which is the ring's outer
     * outline.
     */
    int outline() {
        int y = 0;
        while (px(DISC, y) != Color.BLACK) {
            y++;
        }
        return y;
    }

    float[] matrix() {
        float[] m = new float[9];
        a.imageView.getImageMatrix().getValues(m);
        return m;
    }

    Bitmap saved() throws Exception {
        // Reads the file afresh each call, so a check sees the last write.
        byte[] png = Files.readAllBytes(new File(a.coloredPath).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void openingShowsThePictureFittedAndAssetsInBlackAndWhite() throws Exception {
        open(RING);
        // The view shows the board's own bitmap, so fills appear on screen without copying.
        assertSame(a.fillTask.board.bitmap, ((BitmapDrawable) a.imageView.getDrawable()).getBitmap());
        // Fit-to-view scale, e.g. a 480 by 800 view gives 480 / 240 = 2.
        assertEquals(Math.min(a.imageView.getWidth(), a.imageView.getHeight()) / 240f, matrix()[Matrix.MSCALE_X], 1e-4);
        // a picture whose path names android_asset is split at #999999 into black and white
        File file = new File(a.getFilesDir(), "android_asset/grey.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Pixels just above #999999, #999999 itself, fully transparent and dark grey; the
            // expected white, black, white, black shows #999999 and darker turn black while
            // transparent turns white.
            Bitmap.createBitmap(new int[] {0xFF9A9A9A, 0xFF999999, 0, 0xFF202020}, 4, 1, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(file.getPath());
        assertArrayEquals(new int[] {Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK}, a.fillTask.board.pixels);
    }

    @Test
    public void tapFillsOnlyTheTappedAreaAndUndoRestoresIt() throws Exception {
        open(RING);
        // The default fill colour before any choice is made.
        int colour = a.fillTask.targetColor;
        assertFalse(a.undoButton.isEnabled());
        // One tap colours the whole band, including (DISC + 80, DISC) on its right side, while the
        // disc and outside stay white.
        tap(DISC, BAND);
        assertEquals(colour, px(DISC, BAND));
        assertEquals(colour, px(DISC + 80, DISC));
        assertEquals(Color.WHITE, px(DISC, DISC));
        assertEquals(Color.WHITE, px(OUT, OUT));
        assertTrue(a.undoButton.isEnabled());
        // taps on an outline or beside the picture fill nothing
        tap(DISC, outline());
        // Bitmap y -20 maps above the picture; with the outline tap, changes stays at its one
        // entry.
        tap(DISC, -20);
        assertEquals(1, a.fillTask.changes.size());
        assertEquals(Color.BLACK, px(DISC, outline()));
        // Undo runs asynchronously, so until() waits for the band to turn white.
        a.undoButton.performClick();
        until(() -> px(DISC, BAND) == Color.WHITE);
        assertEquals(Color.WHITE, px(DISC + 80, DISC));
        assertFalse(a.undoButton.isEnabled());
    }

    @Test
    public void blackIsFilledAsNearBlackSoTheAreaStaysApartFromOutlines() throws Exception {
        open(RING);
        // the dropper on an outline takes black
        a.colorPane.dropperButton.performClick();
        tap(DISC, outline());
        // Pure black is taken as 0xFF000001, one step up in the blue byte, so a filled area
        // differs from the BLACK outlines that bound fills.
        assertEquals(0xFF000001, a.fillTask.targetColor);
        tap(DISC, BAND);
        assertEquals(0xFF000001, px(DISC, BAND));
        // that area still takes a fill, the outlines around it do not
        ((PaletteRowView) a.colorPane.palettesView.getChildAt(0)).getChildAt(0).performClick();
        tap(DISC, BAND);
        assertEquals(a.fillTask.targetColor, px(DISC, BAND));
        assertEquals(Color.BLACK, px(DISC, outline()));
    }

    @Test
    public void resetAsksThenReloadsTheUneditedPicture() throws Exception {
        open(RING);
        tap(DISC, BAND);
        int colour = px(DISC, BAND);
        View reset = a.findViewById(R.id.coloring_btn_restore_default);
        reset.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative only dismisses and keeps the fill; positive reloads the unedited picture into
        // the same shown bitmap and toasts reset_done_message.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(2);
        assertFalse(dialog.isShowing());
        assertEquals(colour, px(DISC, BAND));
        reset.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> px(DISC, BAND) == Color.WHITE);
        assertEquals(Color.WHITE, px(DISC, BAND));
        assertSame(a.fillTask.board.bitmap, ((BitmapDrawable) a.imageView.getDrawable()).getBitmap());
        assertFalse(dialog.isShowing());
        assertEquals(a.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourPaneChoosesTheFillColour() throws Exception {
        open(RING);
        // palettes.json in a horizontal snapping list; the sheet peeks and is nudged once
        assertEquals(3, a.colorPane.palettesView.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL,
                ((LinearLayoutManager) a.colorPane.palettesView.getLayoutManager()).getOrientation());
        assertTrue(a.colorPane.palettesView.getOnFlingListener() instanceof PagerSnapHelper);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, a.sheetBehavior.getState());
        assertEquals(a.colorPane.getPeekHeight(), a.sheetBehavior.getPeekHeight());
        // Tracks the lowest translationY over 60 rounds, about 3 s of looper time: the nudge lifts
        // the pane above 0 and must bring it back to exactly 0.
        float least = 0;
        for (int i = 0; i < 60; i++) {
            AppRun.settle(1);
            least = Math.min(least, a.colorPane.getTranslationY());
        }
        assertTrue(least < 0);
        assertEquals(0f, a.colorPane.getTranslationY(), 0f);

        // a swatch tap selects its colour for filling
        PaletteRowView row = (PaletteRowView) a.colorPane.palettesView.getChildAt(0);
        // row.colors holds each swatch's colour by child index, so colors[1] is what this click
        // chooses.
        row.getChildAt(1).performClick();
        tap(DISC, BAND);
        assertEquals(row.colors[1], px(DISC, BAND));

        // the shade bar varies it
        SeekBar shade = a.colorPane.shadeView;
        float y = shade.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(shade, ACTION_DOWN, shade.getWidth() / 2f, y, t);
        // Dragging the thumb from the middle to an eighth of the width changes the shade, which
        // becomes the fill colour at once.
        touch(shade, ACTION_MOVE, shade.getWidth() / 8f, y, t + 50);
        touch(shade, ACTION_UP, shade.getWidth() / 8f, y, t + 100);
        int shaded = a.colorPane.shadeView.getShade();
        assertNotEquals(row.colors[1], shaded);
        assertEquals(shaded, a.fillTask.targetColor);

        // the picker opens on the current colour and its choice comes back as the fill colour
        a.colorPane.pickerButton.performClick();
        AppRun.settle(2);
        // The picker is a framework fragment shown under tag "d"; its init_color argument must
        // equal the pane's current colour.
        ColorPickerDialog picker = (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("d");
        assertEquals(a.colorPane.getColor(), picker.getArguments().getInt("init_color"));
        SeekBar hue = picker.hueBar;
        // t moves on 200 ms so the picker's touches come after the shade drag.
        touch(hue, ACTION_DOWN, hue.getWidth() * 0.1f, hue.getHeight() / 2f, t += 200);
        touch(hue, ACTION_UP, hue.getWidth() * 0.1f, hue.getHeight() / 2f, t + 50);
        int chosen = picker.getColor();
        assertNotEquals(shaded, chosen);
        ViewGroup root = (ViewGroup) picker.getView();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        AppRun.settle(2);
        assertEquals(chosen, a.fillTask.targetColor);

        // the selected dropper takes the colour under the next tap instead of filling
        a.colorPane.dropperButton.performClick();
        assertTrue(a.colorPane.dropperButton.isSelected());
        tap(DISC, BAND);
        assertFalse(a.colorPane.dropperButton.isSelected());
        assertEquals(row.colors[1], a.fillTask.targetColor);
        assertEquals(1, a.fillTask.changes.size());
        tap(DISC, DISC);
        assertEquals(row.colors[1], px(DISC, DISC));
    }

    @Test
    public void pinchZoomsToTheMaximumDragPansFlingScrollsAndTapsStillFill() throws Exception {
        open(RING);
        View v = a.imageView;
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Three pinches each spread the fingers from 10 to 500 px; the scale stops at its maximum
        // of 10.
        for (int i = 0; i < 3; i++) {
            pinch(ACTION_DOWN, cx, cy, 0, t);
            // POINTER_DOWN with index 1 shifted into the action adds the second finger.
            pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 10, t);
            for (int d = 10; d <= 500; d += 10) {
                pinch(ACTION_MOVE, cx, cy, d, t += 10);
            }
            pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 500, t += 10);
            pinch(ACTION_UP, cx, cy, 0, t += 10);
        }
        assertEquals(10f, a.imageView.zoomView.getScale(), 1e-3);
        // a slow drag pans by the finger's way
        float[] before = matrix();
        touch(v, ACTION_DOWN, cx, cy, t += 1000);
        for (int i = 1; i <= 5; i++) {
            // 500 ms between moves keeps velocity low, so no fling follows and the translation
            // moves by exactly the 50, 40 px the finger went.
            touch(v, ACTION_MOVE, cx - 10 * i, cy - 8 * i, t += 500);
        }
        touch(v, ACTION_UP, cx - 50, cy - 40, t += 500);
        AppRun.settle(5);
        float[] dragged = matrix();
        assertEquals(before[Matrix.MTRANS_X] - 50, dragged[Matrix.MTRANS_X], 1e-3);
        assertEquals(before[Matrix.MTRANS_Y] - 40, dragged[Matrix.MTRANS_Y], 1e-3);
        // a fast one flings on past the finger
        touch(v, ACTION_DOWN, cx, cy, t += 1000);
        for (int i = 1; i <= 5; i++) {
            // 10 ms between moves gives high velocity; after 20 settle rounds x must move over 60
            // px, more than the 50 px the finger travelled.
            touch(v, ACTION_MOVE, cx + 10 * i, cy + 8 * i, t += 10);
        }
        touch(v, ACTION_UP, cx + 50, cy + 40, t += 10);
        AppRun.settle(20);
        assertTrue(matrix()[Matrix.MTRANS_X] > dragged[Matrix.MTRANS_X] + 60);
        // a tap still fills the area under the finger
        float[] p = {cx, cy};
        // The inverse image matrix maps the screen centre back to the bitmap pixel under it; the
        // int cast truncates.
        Matrix inverse = new Matrix();
        a.imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        Point under = new Point((int) p[0], (int) p[1]);
        touch(v, ACTION_DOWN, cx, cy, t += 1000);
        touch(v, ACTION_UP, cx, cy, t + 50);
        until(() -> a.fillTask.changes.size() == 1 && !a.fillTask.running);
        // The view's record of the last touch must agree with that inverse mapping.
        assertEquals(under, a.imageView.getBitmapCoordForLastTouch());
        assertEquals(a.fillTask.targetColor, px(under.x, under.y));
    }

    /** Fingers d apart around (cx, cy); pointer 0 alone when d is 0. */
    void pinch(int action, float cx, float cy, float d, long t) {
        // d of 0 sends pointer 0 alone, as for the first down and the final up.
        int n = d == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits d/2 left of cx and pointer 1 d/2 right, on one horizontal line.
            coords[i].x = cx + (i == 0 ? -d : d) / 2;
            coords[i].y = cy;
        }
        // xPrecision and yPrecision 1; device, edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        a.imageView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void leavingWritesTheColouredPictureUnlessUntouched() throws Exception {
        open(RING);
        // The coloured copy goes in the app's colored directory under the picture's file name.
        File saved = new File(a.getDir("colored", 0), "ring.png");
        assertEquals(saved.getPath(), a.coloredPath);
        // apply writes it and opens the sticker screen
        tap(DISC, BAND);
        int colour = px(DISC, BAND);
        a.findViewById(R.id.coloring_btn_apply).performClick();
        // The progress wheel hides once the write has ended.
        until(() -> a.progressWheel.getVisibility() == View.INVISIBLE);
        Intent sticker = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertEquals(saved.getPath(), sticker.getStringExtra("image_path"));
        assertEquals(colour, saved().getPixel(DISC, BAND));
        // pausing writes it
        tap(DISC, DISC);
        controller.pause();
        until(() -> a.progressWheel.getVisibility() == View.INVISIBLE);
        assertEquals(colour, saved().getPixel(DISC, DISC));
        // the system trims memory while the app is away; back on the screen colouring goes on
        Glide.get(a).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        controller.resume();
        // the home button writes it and returns to the main screen
        tap(OUT, OUT);
        a.findViewById(R.id.coloring_btn_home).performClick();
        until(() -> a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Home returns the grid position and the saved path to the main screen.
        assertEquals(3, main.getIntExtra("image_position", -1));
        assertEquals(saved.getPath(), main.getStringExtra("image_path"));
        assertEquals(colour, saved().getPixel(OUT, OUT));

        // the saved copy opens as it is, and back writes what is coloured in it
        open(saved.getPath());
        // Opened from the saved copy, the board starts with the earlier fill.
        assertEquals(colour, px(DISC, BAND));
        PaletteRowView row = (PaletteRowView) a.colorPane.palettesView.getChildAt(0);
        row.getChildAt(1).performClick();
        tap(DISC, DISC);
        a.onBackPressed();
        until(() -> a.isFinishing());
        // an undo made after a pause has written the picture is written on leaving too
        open(saved.getPath());
        ((PaletteRowView) a.colorPane.palettesView.getChildAt(0)).getChildAt(1).performClick();
        tap(OUT, OUT);
        controller.pause();
        until(() -> a.progressWheel.getVisibility() == View.INVISIBLE);
        controller.resume();
        // This undo follows a write made by the pause, so back must write again for the file to
        // hold the undone state.
        a.undoButton.performClick();
        until(() -> px(OUT, OUT) == colour);
        a.onBackPressed();
        until(() -> a.isFinishing());
        assertEquals(colour, saved().getPixel(OUT, OUT));
        // opened again it shows that; left untouched it is not written
        open(saved.getPath());
        assertEquals(row.colors[1], px(DISC, DISC));
        // A one-byte file shows whether leaving writes: length stays 1 only if nothing was
        // written.
        Files.write(saved.toPath(), new byte[] {1});
        a.onBackPressed();
        until(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, saved.length());
    }
}
