/*
 * Image button that tints its image with the dropper_selected color while selected and clears the
 * tint when deselected; a drawable must be set before any setSelected call, or mutate() throws a
 * NullPointerException.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

public class ColorDropperButton extends ImageView {

    public ColorDropperButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected) {
            int color = ContextCompat.getColor(getContext(), R.color.dropper_selected);
            // mutate() gives this view its own drawable state, so the SRC_IN filter recolors only
            // this button's opaque pixels and not other users of the same resource.
            Drawable d = getDrawable().mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable d = getDrawable().mutate();
            d.setColorFilter(null);
        }
        // The superclass call comes after the tint so the normal selected-state handling still
        // runs.
        super.setSelected(selected);
    }

}
