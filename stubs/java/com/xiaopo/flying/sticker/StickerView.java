// Stand-in for the sticker-view library: a FrameLayout that holds, drags and renders stickers.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children. When unlocked, a drag moves the top-most sticker
 * under the finger; taps still reach the child views.
 */
public class StickerView extends FrameLayout {

    /** addSticker position: centre of the view. Any other value places the sticker at the top-left corner. */
    public static final int POSITION_CENTER = 1;

    private final List<DrawableSticker> stickers = new ArrayList<>();
    private boolean locked;
    private boolean constrained;
    private int touchSlop;
    private DrawableSticker handling;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the platform touch slop, so a finger must move that far before a sticker drag starts. */
    public void configDefaultIcons() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** When locked, touches never move stickers. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** When constrained, a dragged sticker is kept inside the view bounds. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** Adds the sticker on top, scaled to fit half the view and placed per position (see POSITION_CENTER). */
    public void addSticker(DrawableSticker sticker, int position) {
        int w = getWidth();
        int h = getHeight();
        float scale = w > 0 && h > 0
                ? Math.min(w / 2f / sticker.getWidth(), h / 2f / sticker.getHeight()) : 1f;
        sticker.matrix.setScale(scale, scale);
        if (position == POSITION_CENTER) {
            sticker.matrix.postTranslate((w - sticker.getWidth() * scale) / 2, (h - sticker.getHeight() * scale) / 2);
        }
        stickers.add(sticker);
        invalidate();
    }

    /** Renders background, children and stickers into a new bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // children keep the touch until a sticker drag starts
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || handling != null;
    }

    private boolean track(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handling = locked ? null : findSticker(x, y);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (handling != null && (dragging || Math.hypot(x - lastX, y - lastY) > touchSlop)) {
                    dragging = true;
                    moveSticker(handling, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handling = null;
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    private DrawableSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void moveSticker(DrawableSticker sticker, float dx, float dy) {
        sticker.matrix.postTranslate(dx, dy);
        if (constrained) {
            // shift back inside; a sticker larger than the view is aligned to the left/top edge
            RectF r = sticker.getMappedBounds();
            float shiftX = r.right > getWidth() ? getWidth() - r.right : 0;
            float shiftY = r.bottom > getHeight() ? getHeight() - r.bottom : 0;
            shiftX = r.left + shiftX < 0 ? -r.left : shiftX;
            shiftY = r.top + shiftY < 0 ? -r.top : shiftY;
            sticker.matrix.postTranslate(shiftX, shiftY);
        }
        invalidate();
    }
}
