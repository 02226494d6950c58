package com.baidu.gamebox.module.cloudphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.yunapp.R;

public class FloatMenuBall extends SurfaceView implements SurfaceHolder.Callback {
    boolean dragging = false;
    private int orientation  = -1;
    private float touchSlop;
    private float[] touchDownPos                 = new float[] { 0f, 0f };
    private HandlerThread animThread;
    private FadeHandler fadeInHandler;
    private FadeHandler fadeOutHandler;
    private int fadeMode;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            FloatMenuBall.this.dispatchMessage(msg);
        }
    };

    private Paint paint;
    private Bitmap ballBitmap;
    private boolean surfaceReady = true;

    public FloatMenuBall(final Context context) {
        super(context);
        init();
    }

    public FloatMenuBall(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        paint = new Paint();
        getHolder().addCallback(this);
        this.setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        startAnimThreads();
    }

    /**
     * Codes 1 and 2 mean fade-in and fade-out on both the main handler and the fade handlers.
     * Removing both codes first leaves only one fade chain running on the shared looper.
     */
    public synchronized void fadeIn() {
        // surfaceDestroyed quits the thread, so a new one and new handlers are created here when
        // needed.
        if (!animThread.isAlive()) {
            startAnimThreads();
        }
        //清除原来在queue里的
        fadeInHandler.removeMessages(1);
        fadeOutHandler.removeMessages(2);
        //100ms后开始动画（之后还会发消息）
        fadeInHandler.setMode(1);//修改模式
        fadeMode = 1;
        fadeInHandler.sendEmptyMessageDelayed(1, 100);
    }

    public synchronized void fadeOut() {
        if (this.getVisibility() == View.VISIBLE) {
            if (!animThread.isAlive()) {
                startAnimThreads();
            }
            //清除原来在queue里的
            fadeInHandler.removeMessages(1);
            fadeOutHandler.removeMessages(2);
            //100ms后开始动画（之后还会发消息）
            fadeOutHandler.setMode(2);//修改模式
            fadeMode = 2;
            fadeOutHandler.sendEmptyMessageDelayed(2, 100);
        }
    }

    private void startAnimThreads() {
        animThread = new HandlerThread("ANIM_THREAD");
        animThread.start();
        fadeInHandler = new FadeHandler(animThread.getLooper(), 1);
        fadeOutHandler = new FadeHandler(animThread.getLooper(), 2);
    }

    @Override
    public void setVisibility(final int visibility) {
        // This branch uses the visibility from before the change. Showing a hidden ball sets full
        // alpha and queues a fade-out.
        if (this.getVisibility() != View.VISIBLE) {
            this.setAlpha(1f);
            messageHandler.sendEmptyMessage(2);
        } else if (visibility != View.VISIBLE) {
            this.clearAnimation();
            setAlpha(0f);
        }
        super.setVisibility(visibility);
    }

    public class FadeHandler extends Handler {
        private float alpha;
        private float alphaStep;

        public FadeHandler(final Looper looper, final int mode) {
            super(looper);
            setMode(mode);
        }

        /**
         * setMode resets alpha to the mode's start value, so each new fade restarts from there
         * rather than from the alpha last drawn. Mode 1 starts at 0.4 with step 0.3; any other
         * mode starts at 1 with step 0.02.
         */
        public void setMode(final int mode) {
            if (mode == 1) {
                alpha = 0.4f;
                alphaStep = 0.3f;
            } else {
                alpha = 1f;
                alphaStep = 0.020000001f;
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            synchronized (FloatMenuBall.this) {
                if (msg.what == fadeMode) {
                    handleFade(msg);
                }
            }
        }

        private void handleFade(final Message msg) {
            super.handleMessage(msg);
            // Mode 1 draws about 0.7 and then 1.0 at 100 ms intervals, then stops with alpha
            // clamped to 1.
            if (msg.what == 1) {
                if (alpha < 1f) {
                    alpha = Math.min(alpha + alphaStep, 1f);
                    drawFrame(alpha);
                    sendEmptyMessageDelayed(1, 100);
                } else {
                    alpha = 1f;
                    drawFrame(alpha);
                }
            } else {
                // The fade-out takes about 30 frames, roughly 3 s, from 1 down past 0.4. The last
                // step can dip just below 0.4 before the next message clamps it back.
                if (alpha >= 0.4f) {
                    alpha -= alphaStep;
                    drawFrame(alpha);
                    sendEmptyMessageDelayed(2, 100);
                } else {
                    alpha = 0.4f;
                    drawFrame(alpha);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After each orientation change the ball moves to the left edge, centered vertically in
        // the parent.
        if (orientation != getResources().getConfiguration().orientation) {
            orientation = getResources().getConfiguration().orientation;
            setPosition(0, (((View) getParent()).getHeight() - getMeasuredHeight()) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPos[0] = event.getX();
                touchDownPos[1] = event.getY();
                dragging = false;
                postAnimMessage(1);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // touchDownPos holds the finger's offset inside the view, so subtracting it
                    // keeps that point under the finger.
                    int left = (int) (event.getRawX() - touchDownPos[0]);
                    int top = (int) (event.getRawY() - touchDownPos[1]);
                    int currentViewWidth = getWidth();
                    // Snaps to the nearer horizontal edge. Example: parent 1080 wide, view 100
                    // wide, left 400: the center is at 450, which is less than 540, so left
                    // becomes 0.
                    left = (left + currentViewWidth / 2) < ((View) getParent()).getWidth() / 2 ? 0 : ((View) getParent())
                            .getWidth() - currentViewWidth;
                    setPosition(left, top);
                } else {
                    performClick();
                }
                postAnimMessage(2);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger leaves the view's bounds, widened by
                // touchSlop. It then lasts until the next ACTION_DOWN.
                if (dragging || !isInsideView(FloatMenuBall.this, event.getX(), event.getY())) {
                    dragging = true;
                    setPosition((int) (event.getRawX() - touchDownPos[0]), (int) (event.getRawY() - touchDownPos[1]));
                }
                break;
        }
        return true;
    }

    private void postAnimMessage(final int msg) {
        // Drops any pending fade request so only the latest touch state takes effect.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(msg);
    }

    private boolean isInsideView(final View view, final float x, final float y) {
        return (x >= -touchSlop && y >= -touchSlop && x < view.getRight() - view.getLeft() + touchSlop && y < view
                .getBottom() - view.getTop() + touchSlop) ? true : false;
    }

    private void setPosition(final int x, final int y) {
        this.setTranslationX(x);
        this.setTranslationY(y);
    }

    public void dispatchMessage(final Message msg) {
        if (msg.what == 1) {
            fadeIn();
        } else if (msg.what == 2) {
            fadeOut();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceReady = true;
        drawFrame(0.4f);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        animThread.quit();
        synchronized (this) {
            surfaceReady = false;
        }
    }

    /**
     * Runs on both the main thread and the animation thread. Holding the view's lock keeps frames
     * from overlapping with each other and with surfaceDestroyed.
     */
    private void drawFrame(final float alpha) {
        if (surfaceReady) {
            synchronized (this) {
                Canvas canvas = getHolder().lockCanvas();
                // lockCanvas can return null when the surface is not usable; the frame is then
                // skipped.
                if (canvas != null) {
                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // Clears the translucent surface so earlier frames do not add up under the new
                    // alpha.
                    canvas.drawPaint(clearPaint);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    if (ballBitmap == null) {
                        ballBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.download_btn);
                    }
                    // Example: 0.4 gives a paint alpha of 102.
                    paint.setAlpha((int) (alpha * 255));
                    canvas.drawBitmap(ballBitmap, new Rect(0, 0, ballBitmap.getWidth(), ballBitmap.getHeight()),
                            new Rect(0, 0, this.getWidth(), this.getHeight()), paint);
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
