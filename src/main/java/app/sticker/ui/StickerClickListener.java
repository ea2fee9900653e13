/*
 * Click handler that wraps a row's drawable in a new sticker and adds it to the adapter's
 * StickerView, waiting until after layout when needed.
 */
package app.sticker.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

public class StickerClickListener implements View.OnClickListener {

    public final StickerAdapter adapter;
    public final Drawable drawable;

    public StickerClickListener(StickerAdapter adp, Drawable drw) {
        adapter = adp;
        drawable = drw;
    }

    @Override
    public void onClick(View v) {
        StickerView stickerView = adapter.stickerView;

        // Each click makes a new sticker, so repeated taps add separate stickers that share one
        // drawable.
        DrawableSticker sticker = new DrawableSticker(drawable);
        // add right away once laid out, otherwise after layout
        if (ViewCompat.isLaidOut(stickerView)) {
            stickerView.addSticker(sticker, 1);
        } else {
            stickerView.post(() -> stickerView.addSticker(sticker, 1));
        }
    }
}
