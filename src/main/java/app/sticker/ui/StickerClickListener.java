package app.sticker.ui;

import a.i.m.n;

import android.graphics.drawable.Drawable;
import android.view.View;

import b.h.a.a.c_2;
import b.h.a.a.g;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Adds a sticker built from the tapped item's drawable to the adapter's sticker view.
 */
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

        // Each tap creates a separate sticker, so repeated taps add copies.
        c_2 sticker = new c_2(drawable);
        // add right away once laid out, otherwise after layout
        if (n.D(stickerView)) {
            stickerView.a(sticker, 1);
        } else {
            stickerView.post(new g(stickerView, sticker, 1));
        }
    }
}
