/*
 * A CardView that passes its width measure spec as the height spec too, so its height is measured
 * like its width and the card comes out square.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.view;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends androidx.cardview.widget.CardView {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
