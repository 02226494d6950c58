/*
 * An ImageView that, while the mask is on, paints every pixel its drawable covers in one solid
 * colour. The drawable is drawn into an off-screen ARGB bitmap sized in onSizeChanged. A full
 * rectangle is then painted over it with SRC_ATOP, so only covered pixels take the colour, and the
 * bitmap is copied to the view canvas. With the mask off, or in the layout editor, the normal
 * ImageView drawing runs. The colour comes from index 0 of the MaskImageView styleable, from a
 * resource passed to setMaskColor, or defaults to white.
 */
package com.baidu.gamebox.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

@SuppressLint("AppCompatCustomView")
public class MaskImageView extends ImageView {
    /**
     * Anti-aliased paint used only to copy maskBitmap onto the view canvas.
     */
    private Paint bitmapPaint;

    /**
     * Off-screen buffer the size of the view, replaced by createBuffers whenever the size changes
     * to a new positive value.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Solid fill in maskColor with SRC_ATOP, so it colours only pixels already drawn into the
     * buffer and leaves transparent ones clear.
     */
    private Paint maskPaint;

    private int maskColor = Color.WHITE;
    /**
     * False by default; onDraw takes the masked path only while this is true.
     */
    private boolean showMask;

    /**
     * Reads no attributes, so maskColor keeps its white default here.
     */
    public MaskImageView(Context context) {
        super(context);
        initPaints();
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, com.baidu.gamebox.R.styleable.MaskImageView);
        // Reads the first attribute of the MaskImageView styleable and falls back to white when it
        // is not set.
        maskColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
        // Has to run after maskColor is read, because maskPaint takes the colour at creation.
        initPaints();
    }

    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setIsShowMask(boolean isShowMask) {
        // Invalidates only on an actual change, so repeated calls with the same value cause no
        // redraw.
        if (showMask != isShowMask) {
            showMask = isShowMask;
            invalidate();
        }
    }

    /**
     * Takes a colour resource id, not an ARGB value, and resolves it through ContextCompat; no
     * invalidate is issued, so the new colour shows on the next draw.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = ContextCompat.getColor(getContext(), maskColor);
        maskPaint.setColor(this.maskColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createBuffers(w, h, oldw, oldh);
    }

    private void createBuffers(int w, int h, int oldw, int oldh) {
        boolean hasSize = w > 0 && h > 0;
        // A buffer is built only for a positive size that differs from the old one. For example,
        // going from 0x0 to 200x100 creates a 200x100 bitmap, while a 0x0 pass leaves the current
        // buffer in place.
        if (hasSize && (w != oldw || h != oldh)) {
            maskCanvas = new Canvas();
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskCanvas.setBitmap(maskBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        if (!showMask) {
            super.onDraw(canvas);
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // A drawable whose intrinsic width or height is zero leaves the view blank in masked
            // mode rather than falling back to super.onDraw.
            if (intrinsicWidth == 0 || intrinsicHeight == 0) {
                return;
            }

            // clear previous drawing
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            Matrix matrix = getImageMatrix();
            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();
            // Fast path: with no image matrix and no top or left padding, the drawable is drawn at
            // its own bounds without any transform.
            if (matrix == null && paddingTop == 0 && paddingLeft == 0) {
                drawable.draw(maskCanvas);
            } else {
                // The saved layer holds the clip, translation and matrix below, so restoreToCount
                // undoes them and the buffer starts the next frame untransformed.
                int saveCount = maskCanvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // Applies the cropToPadding clip as ImageView does. getCropToPadding needs API 16.
                // The view's size is taken as right minus left and bottom minus top, shifted by
                // the scroll offset.
                if (Build.VERSION.SDK_INT >= 16 && getCropToPadding()) {
                    final int scrollX = getScrollX();
                    final int scrollY = getScrollY();
                    final int paddingRight = getPaddingRight();
                    final int paddingBottom = getPaddingBottom();
                    maskCanvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop,
                            scrollX + getRight() - getLeft() - paddingRight,
                            scrollY + getBottom() - getTop() - paddingBottom);
                }

                // Padding offset first, then the image matrix, so the scaled image lands inside
                // the padding at the spot where ImageView would draw it.
                maskCanvas.translate(paddingLeft, paddingTop);
                if (matrix != null) {
                    maskCanvas.concat(matrix);
                }
                drawable.draw(maskCanvas);
                maskCanvas.restoreToCount(saveCount);
            }

            // draw mask color and view
            maskCanvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
            // Copied at 0,0 because padding and matrix are already applied inside the buffer.
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
    }
}
