/*
 * Loads a picture into a FloodFillTask's board, lets palette picks and undo act on that task, and
 * writes the board bitmap as a PNG when the user leaves. onCreate reads the picture path and the
 * output path from the intent extras and loads palettes from the palettes.json asset. It then
 * creates the task before loadImage decodes the picture into the task's board. Every exit goes
 * through saveAndNavigate. That method writes on a background executor when needsSave is set, then
 * posts a message that handleMessage handles on the main thread to hide the wheel and open the
 * next screen.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import app.ads.core.AdManager;
import app.coloring.fill.FloodFillBoard;
import app.coloring.fill.FloodFillTask;
import app.palette.OpenPickerClickListener;
import app.palette.PaletteActivity;
import app.palette.PaletteSheetCallback;
import app.palette.ShowSheetRunnable;
import app.palette.click.PaletteDeserializer;
import app.palette.model.Palette;
import app.resources.compat.Compat;
import app.coloring.listeners.DismissClickListener;
import app.coloring.listeners.FillTouchListener;
import app.coloring.listeners.RefreshColoringRunnable;
import app.coloring.listeners.ResetDialogListener;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette.PalettesView;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker.StickerActivity;
import app.subscription.BackgroundExecutor;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class ColoringActivity extends PaletteActivity
        implements PalettesView.ColorChangedListener, Handler.Callback, FloodFillTask.FillHost {

    /**
     * Passed unchanged as the "image_position" extra to MainActivity or StickerActivity.
     */
    public int imagePosition;
    public String currentImagePath;
    public FloodFillTask fillTask;

    public View undoButton;

    /**
     * Created on the main thread in onCreate, so messages sent from the save thread are handled
     * there by handleMessage.
     */
    public Handler navigationHandler;
    /**
     * Set for an unsaved asset picture and after each undo, and cleared by the save thread once
     * compress has run; while false, saveAndNavigate skips writing.
     */
    public boolean needsSave;
    /**
     * Only the file name of imageDefPath is used; coloredPath is that name, mapped by
     * Compat.Utils.coloredFileName, inside the private "colored" directory.
     */
    public String imageDefPath, coloredPath;
    /**
     * Its visibility doubles as a busy flag: saveAndNavigate starts a save only while the wheel is
     * INVISIBLE.
     */
    public ProgressWheel progressWheel;

    /**
     * Reads and clears the dropper button's selected state in one call, so a second call right
     * after returns false.
     */
    public static boolean consumeSelected(ColoringActivity coloringActivity) {
        boolean selected = coloringActivity.colorPane.dropperButton.isSelected();
        coloringActivity.colorPane.dropperButton.setSelected(false);
        return selected;
    }

    @Override
    public void onColorSelected(int color) {
        // Keeps fill colors distinct from the pure black outline color.
        fillTask.targetColor = color <= Color.BLACK ? -0xffffff : color;
    }

    /**
     * Glide bypasses both memory and disk caches, so a file rewritten at the same path is decoded
     * again; preload() supplies no view, and the bitmap is used only through the listener.
     */
    public final void loadImage() {
        RequestListener listener = new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // setPixels below needs a mutable bitmap, so Glide's result is copied; the
                        // copy becomes the board's bitmap.
                        Bitmap bm = ((Bitmap) resource).copy(Bitmap.Config.ARGB_8888, true);

                        boolean fromAssets = currentImagePath.contains("android_asset");
                        if (fromAssets) {
                            // Turns the asset line art into pure black and white pixels.
                            int threshold = Color.parseColor("#999999");
                            int pixelCount = bm.getHeight() * bm.getWidth();
                            int width = bm.getWidth();
                            int height = bm.getHeight();
                            int[] pixels = new int[width * height];
                            bm.getPixels(pixels, 0, width, 0, 0, width, height);
                            for (int index = 0; index < pixelCount; index++) {
                                // Compares the signed packed int with 0xFF999999: an opaque pixel
                                // turns white when its RGB exceeds 0x999999, so 0xFF9A0000 goes
                                // white and 0xFF998888 black. Any pixel with alpha below 0x80 is a
                                // positive int and goes white.
                                if (pixels[index] > threshold) {
                                    pixels[index] = Color.WHITE;
                                } else {
                                    pixels[index] = Color.BLACK;
                                }
                            }
                            bm.setPixels(pixels, 0, width, 0, 0, width, height);
                        }
                        fillTask.board = new FloodFillBoard(bm);
                        runOnUiThread(new RefreshColoringRunnable(ColoringActivity.this));
                        // Returning false lets Glide still hand the bitmap to its preload target.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // A failed load leaves fillTask.board null, so saveAndNavigate skips
                        // writing and just navigates.
                        return false;
                    }
                };
        Glide.with(this).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).load(currentImagePath).listener(listener).preload();
    }

    /**
     * what: 1 returns to the main screen, 2 opens stickers, 0 only hides the progress wheel.
     * Writes the PNG only while needsSave is set and the board has a bitmap.
     */
    public void saveAndNavigate(final int what) {
        FloodFillBoard board = fillTask.board;

        boolean hasBitmap =
                (board != null && board.bitmap != null);
        // With nothing to write, the message is sent at once; being queued on the main looper, it
        // is handled after this call returns.
        if (hasBitmap && needsSave) {
            // While a save is running, the call is dropped without sending a message, so onPause's
            // 0 during a back-press save leaves the pending navigation alone.
            if (progressWheel.getVisibility() == View.INVISIBLE) {
                progressWheel.setVisibility(View.VISIBLE);
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Opening and compressing run on the executor thread; PNG is lossless,
                            // so the quality of 100 has no effect.
                            FileOutputStream stream = new FileOutputStream(coloredPath);

                            try {
                                fillTask.board.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                ColoringActivity.this.needsSave = false;
                            } catch (Throwable error) {
                                // Closes the stream before rethrowing and attaches any close
                                // failure to the original error, as try-with-resources would.
                                try {
                                    stream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }

                                throw error;
                            }

                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ColoringActivity.this.navigationHandler.sendEmptyMessage(what);
                    }
                });
            }
        } else {
            this.navigationHandler.sendEmptyMessage(what);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message hides the wheel first; what 0 does only that.
        progressWheel.setVisibility(View.INVISIBLE);
        switch (message.what) {
            // what 1 starts MainActivity and finishes this screen, while what 2 starts
            // StickerActivity and keeps this one; both add one to showCounter.
            case 1:
                AdManager.getInstance().showCounter++;

                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("image_position", this.imagePosition);
                intent1.putExtra("image_path", this.coloredPath);
                startActivity(intent1);
                finish();
                return false;

            case 2:
                AdManager.getInstance().showCounter++;

                // The saved PNG's path lacks "android_asset", so a later loadImage skips
                // thresholding.
                this.currentImagePath = coloredPath;
                Intent intent2 = new Intent(this, StickerActivity.class);
                intent2.putExtra("image_position", this.imagePosition);
                intent2.putExtra("image_path", this.coloredPath);
                startActivity(intent2);
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coloring);

        this.progressWheel = findViewById(R.id.progress_wheel);

        this.navigationHandler = new Handler(this);

        this.needsSave = false;

        // colorPane, imageView, handler, sheetBehavior and prefs are inherited, not declared in
        // this class.
        this.colorPane = findViewById(R.id.color_pane);
        this.imageView = findViewById(R.id.coloring_img_view);
        this.colorPane.pickerButton.setOnClickListener(new OpenPickerClickListener(this));

        com.google.gson.Gson gson = (new GsonBuilder()).
                registerTypeAdapter(Palette.class, new PaletteDeserializer()).
                create();

        InputStream stream;
        InputStreamReader reader;
        try {
            stream = this.getAssets().open("palettes.json");
            reader = new InputStreamReader(stream);
            Palette[] palettes = gson.fromJson(new JsonReader(reader), PaletteActivity.paletteListType);
            this.colorPane.setPalettes(Arrays.asList(palettes));
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.colorPane.setSizeChangeListener(this);
        this.handler = new Handler();
        this.sheetBehavior = BottomSheetBehavior.from(this.colorPane);
        this.sheetBehavior.setHideable(false);
        PaletteSheetCallback sheetCallback = new PaletteSheetCallback(this);
        // The palette callback replaces every registered sheet callback.
        this.sheetBehavior.setBottomSheetCallback(sheetCallback);
        // Defaults: a collapsed sheet and palette index 0 when nothing is saved.
        int state = this.prefs.getInt("state", BottomSheetBehavior.STATE_COLLAPSED);
        if (this.sheetBehavior != null) {
            this.sheetBehavior.setState(state);
            this.handler.postDelayed(new ShowSheetRunnable(this), 2000L);
        }

        this.colorPane.setSelectedPalette(this.prefs.getInt("palette", 0));
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Without extras, imagePosition stays 0 and both paths stay null.
        if (this.getIntent().getExtras() != null) {

            imagePosition = getIntent().getExtras().getInt("image_position", 0);
            currentImagePath = getIntent().getExtras().getString("image_path", "");
            // An untouched asset picture is written too; the path check matches loadImage's.
            this.needsSave = currentImagePath.contains("android_asset");
            this.imageDefPath = getIntent().getExtras().getString("image_def_path", "");
            File defFile = new File(this.imageDefPath);
            // getDir creates the private "colored" directory if needed, and the PNG path is that
            // directory, "/" and the mapped name.
            StringBuilder pathBuilder = new StringBuilder(this.getDir(
                    "colored", Context.MODE_PRIVATE).
                    getAbsolutePath());
            String fileName = Compat.Utils.coloredFileName(defFile.getName());
            pathBuilder.append("/").append(fileName);
            this.coloredPath = pathBuilder.toString();
        }

        (findViewById(R.id.coloring_btn_home)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ColoringActivity.this.onBackPressed();
            }
        });

        undoButton = findViewById(R.id.coloring_btn_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FloodFillTask task = fillTask;
                // With an empty history the click does nothing; otherwise the newest change is
                // popped.
                if (!task.changes.isEmpty()) {
                    ArrayList<FloodFillTask.PixelChange> changes = task.changes;
                    FloodFillTask.PixelChange pixelChange = changes.remove(changes.size() - 1);
                    Point point = pixelChange.point;
                    int color = pixelChange.color;
                    // Undo re-fills from the stored point with the color recorded before the
                    // change.
                    // The undone picture is written on leaving, as a fill is.
                    needsSave = true;
                    task.queue(task.new FillSeed(point, color, false));
                }

            }
        });
        undoButton.setEnabled(false);
        (findViewById(R.id.coloring_btn_restore_default)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = (new AlertDialog.Builder(ColoringActivity.this))
                        .setMessage(R.string.reset_message);
                builder.setPositiveButton(R.string.reset_yes, new ResetDialogListener(ColoringActivity.this));
                builder.setNegativeButton(R.string.reset_no, new DismissClickListener(ColoringActivity.this));
                builder.create().show();
            }
        });
        (findViewById(R.id.coloring_btn_apply)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColoringActivity.this.saveAndNavigate(2);
            }
        });

        // fillTask must exist before loadImage, whose listener writes its board.
        fillTask = new FloodFillTask(this);
        imageView.setMaxZoom(10);
        imageView.setOnClickListener(new FillTouchListener(this));
        loadImage();

        if (this.colorPane != null) {
            this.colorPane.setColorChangedListener(this);
        }

        // Sticky immersive mode hides the status and navigation bars, and a swipe shows them only
        // briefly.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Losing focus, for example to the reset dialog, can clear these flags, so they are
            // set again whenever focus returns.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    @Override
    public void onBackPressed() {
        this.saveAndNavigate(1);
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().attachActivity(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // During a back-press or apply save the wheel is visible and this call is dropped;
        // otherwise it writes if needed and then only hides the wheel.
        this.saveAndNavigate(0);
    }

    @Override
    public void onResume() {
        // Asks for an interstitial before super.onResume(), each time the screen returns to the
        // front.
        AdManager.getInstance().showInterstitial(this);

        super.onResume();
    }
}
