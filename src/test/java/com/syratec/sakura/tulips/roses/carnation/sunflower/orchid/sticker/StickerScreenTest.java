/*
 * Exercises the sticker screen that opens after colouring: the picture shown on its corner colour,
 * the sticker strip, saving to Pictures with or without the storage permission, sharing through
 * the file provider, and the home and back buttons. open() writes a 60x60 picture filled with
 * BLUE, with one chosen corner pixel, into the "colored" directory. It then starts StickerActivity
 * with that path, as the colouring screen would. Results are read from the sticker view's rendered
 * bitmap, the toast text, the started intents and the files on disk. BLUE and the storage flag are
 * static, so tearDown puts them back.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.compat.Compat;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenTest extends AppRun {

    /**
     * Mutable so a test can recolour the picture; reset after each test.
     */
    static int BLUE = 0xFF3366CC;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        BLUE = 0xFF3366CC;
        // Static flag reset so a permission outcome from one test cannot leak into the next.
        Compat.Utils.storageGranted = false;
    }

    /** Opens the sticker screen, as the colouring screen does, on a blue picture with the given corner pixel. */
    static StickerActivity open(int corner) throws Exception {
        // The file name is the corner colour in hex, for example Color.YELLOW gives
        // "ffffff00.png". Reopening with the same corner therefore overwrites the same file.
        File file = new File(app().getDir("colored", 0), Integer.toHexString(corner) + ".png");
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(BLUE);
        picture.setPixel(0, 0, corner);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app(), StickerActivity.class)
                .putExtra("image_position", 2).putExtra("image_path", file.getPath());
        StickerActivity a = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // Many idle rounds let the picture and sticker thumbnails load before the test reads the
        // view.
        AppRun.settle(30);
        return a;
    }

    /**
     * Toolbar buttons are addressed by child index: in these tests 0 is back, 1 is home, 2 is save
     * and 3 is share.
     */
    static void click(StickerActivity a, int button) {
        ((ViewGroup) a.findViewById(R.id.sticker_toolbar)).getChildAt(button).performClick();
    }

    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app().getString(R.string.saveFolderName));
    }

    static int center(Bitmap b) {
        // The centre lies well inside the blue fill, away from the corner pixel, so it reflects
        // the picture or a sticker placed over the middle.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void showsThePictureOnItsCornerColourAndTheStickerStrip() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        assertEquals(Color.YELLOW, ((ColorDrawable) a.stickerView.getBackground()).getColor());
        assertEquals(BLUE, center(a.stickerView.createBitmap()));
        RecyclerView strip = a.findViewById(R.id.rvHorizontalList);
        assertEquals(app().getAssets().list("stickers").length, strip.getAdapter().getItemCount());
        // a black corner keeps the screen's own background
        a = open(Color.BLACK);
        assertEquals(Color.WHITE, ((ColorDrawable) a.stickerView.getBackground()).getColor());
        assertEquals(BLUE, center(a.stickerView.createBitmap()));
    }

    @Test
    public void aPictureColouredAgainShowsItsNewColours() throws Exception {
        open(Color.YELLOW).finish();
        // Same corner, so the same file is rewritten in green. The new screen must show green, not
        // an earlier decoded bitmap.
        BLUE = Color.GREEN;
        StickerActivity a = open(Color.YELLOW);
        assertEquals(Color.GREEN, center(a.stickerView.createBitmap()));
        // the system trims memory while the app is away: the picture stays
        app().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(Color.GREEN, center(a.stickerView.createBitmap()));
    }

    @Test
    public void tappingAStickerAddsItOverThePictureEachTime() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        RecyclerView strip = a.findViewById(R.id.rvHorizontalList);
        String first = app().getAssets().list("stickers")[0];
        Bitmap sticker = BitmapFactory.decodeStream(app().getAssets().open("stickers/" + first));
        strip.getChildAt(0).performClick();
        assertEquals(1, a.stickerView.getStickerCount());
        // A new sticker lands centred over the picture, so the composed centre pixel equals the
        // sticker's own centre pixel.
        assertEquals(center(sticker), center(a.stickerView.createBitmap()));
        strip.getChildAt(0).performClick();
        assertEquals(2, a.stickerView.getStickerCount());
    }

    @Test
    public void saveWithPermissionWritesADatedJpegToPictures() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, 2);
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        // Name is a date and time stamp: 8 digits, an underscore, 6 digits.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals("saved in " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The saved JPEG keeps the sticker view's width, so the whole composed view is written.
        assertEquals(a.stickerView.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // without a mounted card it saves into the app's files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(a, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("saved in " + app().getFilesDir().getPath() + "/"));
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnlyWhenGranted() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, 2);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        // A denied result writes nothing; a granted result with the same request code then
        // performs the save.
        a.onRequestPermissionsResult(code, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(folder().exists());
        a.onRequestPermissionsResult(code, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void shareSendsThePictureWithStickersThroughTheFileProvider() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        ((RecyclerView) a.findViewById(R.id.rvHorizontalList)).getChildAt(0).performClick();
        click(a, 3);
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app().getPackageName() + ".fileprovider", uri.getAuthority());
        // The share first writes the composed PNG into the cache, and the URI is served from it.
        assertTrue(new File(app().getCacheDir(), "images/shared_image.png").exists());
        Bitmap shared = BitmapFactory.decodeStream(app().getContentResolver().openInputStream(uri));
        assertEquals(center(a.stickerView.createBitmap()), center(shared));
        // The sticker covers the centre, so the shared centre is not the plain picture colour.
        assertNotEquals(BLUE, center(shared));
    }

    @Test
    public void homeReturnsTheImageToTheMainScreenAndBackGoesBack() throws Exception {
        StickerActivity a = open(Color.YELLOW);
        click(a, 1);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home hands back the same position and image path the screen was opened with, and closes
        // the screen.
        assertEquals(2, home.getIntExtra("image_position", -1));
        assertEquals(a.getIntent().getStringExtra("image_path"), home.getStringExtra("image_path"));
        assertTrue(a.isFinishing());
        a = open(Color.YELLOW);
        click(a, 0);
        assertTrue(a.isFinishing());
        // Back only finishes; no intent is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
