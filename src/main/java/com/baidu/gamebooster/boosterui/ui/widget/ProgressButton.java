/*
 * A text view whose content is covered, left to right, by a colored fill whose width follows
 * progress within a min-max range. draw renders the normal view into an offscreen bitmap, paints
 * the progress fill onto it, clears the corners outside the rounded outline with a mask, and then
 * copies the result to the real canvas. setProgress and reset trigger a redraw, while
 * setMaxProgress and setMinProgress take effect at the next draw. setBackground discards the
 * offscreen bitmap so the next draw builds a new one.
 */
package com.baidu.gamebooster.boosterui.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cloudgame.boosterui.R;

@SuppressLint("AppCompatCustomView")
public class ProgressButton extends TextView {

    /**
     * CLEAR-mode paint: wherever the mask bitmap has coverage, the offscreen pixels are erased.
     */
    private Paint maskPaint;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private Bitmap maskBitmap;

    private GradientDrawable mDrawableProgress;

    private int mProgress = 0;
    private int mMaxProgress = 100;
    private int mMinProgress = 0;

    /**
     * Inset applied to the fill's top, bottom and right edges; zero by default.
     */
    private int mProgressPadding = dp2px(0);
    /**
     * Corner radius in pixels, used both for the fill's left corners and for the mask's outline.
     */
    private int mCorner = dp2px(24);

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }


    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 初始化进度按钮背景
     */
    private void initialize(Context context, AttributeSet attrs) {
        mDrawableProgress = new GradientDrawable();
        mDrawableProgress.setColor(getResources().getColor(R.color.booster_item_btn_progress_color));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        maskPaint.setColor(Color.BLUE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @Override
    public void draw(Canvas canvas) {
        // The offscreen bitmap and canvas are sized from the first canvas drawn and reused on
        // later draws until setBackground clears them.
        if (offscreenBitmap == null) {
            offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (offscreenCanvas == null) {
            offscreenCanvas = new Canvas(offscreenBitmap);
        }

        super.draw(offscreenCanvas);

        if (maskBitmap == null) {
            // The mask is built once; setBackground does not rebuild it.
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // Example: min 0, max 100, progress 40 and a 300 px wide view give rate 0.4 and a fill
        // ending at x = 120 when padding is zero.
        float rate = (float) (mProgress - mMinProgress) / (mMaxProgress - mMinProgress);
        int boundLeft = (int) (getMeasuredWidth() * rate);
        int boundTop = mProgressPadding;
        int boundRight = boundLeft - mProgressPadding;
        int boundBottom = getMeasuredHeight() - boundTop;

        // Rounds only the top-left and bottom-left corners; the radii come in pairs for top-left,
        // top-right, bottom-right and bottom-left.
        mDrawableProgress.setCornerRadii(new float[]{
                mCorner, mCorner, 0.0f, 0.0f,
                0f, 0f, mCorner, mCorner
        });
        mDrawableProgress.setBounds(boundTop, boundTop, boundRight, boundBottom);
        mDrawableProgress.draw(offscreenCanvas);
        // Erases everything outside the rounded rectangle, so both the view content and the fill
        // are clipped to the button's rounded shape.
        offscreenCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

        // A null paint copies the composed bitmap unchanged.
        canvas.drawBitmap(offscreenBitmap, 0, 0, null);
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Not clamped to the min-max range; the value is used as is at the next draw.
        mProgress = progress;
        invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
            offscreenBitmap.recycle();
            offscreenBitmap = null;
            offscreenCanvas = null;
        }
        super.setBackground(background);
    }

    /**
     * 设置最大进度
     *
     * @param max 最大进度
     */
    public void setMaxProgress(int max) {
        mMaxProgress = max;
    }

    /**
     * 设置最小进度
     *
     * @param min 最小进度
     */
    public void setMinProgress(int min) {
        mMinProgress = min;
    }

    /**
     * 重置
     */
    public void reset() {
        mProgress = mMinProgress;
        invalidate();
    }

    /**
     * 创建一个透明背景，原背景圆角矩形的水蒙版
     */
    private Bitmap createMask(int width, int height) {
        // White covers the whole bitmap, then CLEAR cuts out the rounded rectangle, leaving
        // coverage only in the four corners.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), mCorner, mCorner, paint);
        return bitmap;
    }
}
