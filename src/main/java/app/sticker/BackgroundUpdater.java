/*
 * Runnable that shows a bitmap in the sticker activity's photo view. Unless the bitmap's top-left
 * pixel is opaque black, that pixel's color also becomes the sticker view's background.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker.StickerActivity;

public class BackgroundUpdater implements Runnable {


    public final StickerActivity activity;
    public final Bitmap bitmap;

    public BackgroundUpdater(StickerActivity stickerActivity, Bitmap bmp) {
        activity = stickerActivity;
        bitmap = bmp;
    }

    @Override
    public void run() {
        if (bitmap.getPixel(0, 0) != Color.BLACK) {
            activity.stickerView.setBackgroundColor(bitmap.getPixel(0, 0));
        }
        activity.photoView.setImageBitmap(bitmap);
    }

}
