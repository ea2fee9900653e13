/*
 * An image view that hands the width measure spec to the superclass for both dimensions, so its
 * height is measured exactly like its width and the image comes out square.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImage extends AppCompatImageView {

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
