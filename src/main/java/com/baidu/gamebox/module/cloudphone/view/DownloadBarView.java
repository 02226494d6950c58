/*
 * A floating bar that shows an icon and a text label, which the user can drag inside its parent
 * and which snaps to the nearest side edge on release. A tap without a drag performs a normal
 * click. expand(fromX) slides the bar from a horizontal offset back to its laid-out place through
 * SlideUpdateListener. When the slide ends, ExpandOnEndListener calls setExpanded(true).
 * setExpanded swaps the icon between the start and end sizes and images and shows or hides the
 * text. It reads startIconRes and endIconRes, so callers set those first.
 */
package com.baidu.gamebox.module.cloudphone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamebox.R;

/**
 * 悬浮下载样图插件
 */
public class DownloadBarView extends LinearLayout {
    /**
     * Found in the inflated layout by the two-argument constructor, which setExpanded and the
     * touch logic rely on.
     */
    public ImageView icon;
    private TextView text;
    /**
     * Mirrors the last value passed to setExpanded; true means large icon with visible text.
     */
    public boolean expanded;
    /**
     * Kept so a new expand() call can cancel a slide still running.
     */
    public ValueAnimator sizeAnimator;
    private boolean snapHorizontal = false;
    /**
     * Gap in pixels left between the snapped bar and the left or right parent edge.
     */
    public int edgeMargin;
    /**
     * Drawable ids used for the collapsed (start) and expanded (end) icon images.
     */
    public int startIconRes;
    public int endIconRes;
    /**
     * Scaled system touch slop, used to widen the view's bounds before a move counts as a drag.
     */
    private float touchSlop;
    boolean dragging = false;
    /**
     * Pointer position at ACTION_DOWN, in the view's own coordinates.
     */
    private float[] touchDownPos = new float[] {
            0f, 0f
    };

    public DownloadBarView(Context context) {
        super(context);
    }

    public DownloadBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        // Inflates the child layout into this view, so the icon and text lookups below find their
        // widgets.
        inflate(getContext(), R.layout.gb_download_view_layout, this);
        icon = (ImageView) findViewById(R.id.floating_icon);
        text = (TextView) findViewById(R.id.floating_text);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        icon.setVisibility(View.VISIBLE);
        // The bar starts collapsed: icon shown, text hidden but still taking space.
        text.setVisibility(View.INVISIBLE);
    }

    public final void hide() {
        // Clears any view animation before the bar is removed from layout with GONE.
        clearAnimation();
        setVisibility(GONE);
    }

    public final void setExpanded(boolean expand) {
        // Marks the bar clickable, which the tap branch of onTouchEvent checks before calling
        // performClick.
        setClickable(true);
        expanded = expand;
        if (expanded) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.gb_ad_download_icon_end_width);
            lp.height = getResources().getDimensionPixelSize(R.dimen.gb_ad_download_icon_end_height);
            icon.setLayoutParams(lp);
            icon.setImageResource(endIconRes);
            text.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.gb_ad_download_icon_start_width);
            lp.height = getResources().getDimensionPixelSize(R.dimen.gb_ad_download_icon_start_height);
            icon.setLayoutParams(lp);
            icon.setImageResource(startIconRes);
            text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 响应触摸事件
     * @param event  触摸事件
     * @return 是否消耗事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving MOVE and UP after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPos[0] = event.getX();
                touchDownPos[1] = event.getY();
                // Each gesture starts as a tap until the pointer leaves the slop-widened bounds.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag view
                if (!dragging) {
                    // A drag begins only once the pointer leaves the view bounds widened by
                    // touchSlop on every side. Moves within those bounds leave the bar in place
                    // and still end as a click.
                    boolean inside = isTouchPointInside(event.getX(), event.getY());
                    if (!inside) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    // Event coordinates are local to the view, and the view moves with the finger.
                    // The offset from the down point is therefore the step still to apply.
                    // Example: down at x=10 and move to x=15 gives diffX=5; translation grows by 5
                    // and the finger is again at local x=10.
                    int diffX = (int) (event.getX() - touchDownPos[0]);
                    int diffY = (int) (event.getY() - touchDownPos[1]);
                    new StringBuilder("diffX: ").append(diffX)
                            .append(", diffY: ")
                            .append(diffY);
                    setTranslationX(diffX + getTranslationX());
                    setTranslationY(diffY + getTranslationY());
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snap to side
                if (dragging) {
                    final int left = (int) event.getX();
                    final int top = (int) event.getY();
                    // Local pointer position plus the view's on-screen left (layout left plus
                    // translation) gives the pointer in parent coordinates.
                    int absoluteLeft = (int) (getLeft() + getTranslationX() + left);
                    int absoluteTop = (int) (getTop() + getTranslationY() + top);
                    int viewWidth = getWidth();
                    int viewHeight = getHeight();
                    int parentWidth = ((View) getParent()).getWidth();
                    int parentHeight = ((View) getParent()).getHeight();
                    // Get new position
                    int newX = absoluteLeft - left;
                    int newY = absoluteTop - top;
                    // Get shortest distance to left/right border
                    final int leftRightMinDist = Math.min(Math.abs(absoluteLeft + 0), Math.abs(parentWidth - absoluteLeft));
                    final int topBottomMinDist = Math.min(Math.abs(absoluteTop + 0), Math.abs(parentHeight - absoluteTop));
                    // Snap to left/right or top/bottom
                    if (!snapHorizontal || leftRightMinDist < topBottomMinDist) {
                        if (absoluteLeft < parentWidth / 2) {
                            newX = edgeMargin;
                        } else {
                            newX = parentWidth - viewWidth - edgeMargin;
                        }
                        // Keeps the whole bar vertically inside the parent: newY stays between 0
                        // and parentHeight minus viewHeight.
                        if (newY > (parentHeight - viewHeight)) {
                            newY = parentHeight - viewHeight;
                        } else if (newY < 0) {
                            newY = 0;
                        }
                    } else {
                        if (snapHorizontal) {
                            if (newX > parentWidth - viewWidth) {
                                newX = parentWidth - viewWidth;
                            } else if (newX < 0) {
                                newX = 0;
                            }
                            if (newY < parentHeight / 2) {
                                newY = 0;
                            } else {
                                newY = parentHeight - viewHeight;
                            }
                        }
                    }
                    // setX and setY set the on-screen position, so translation is recomputed
                    // relative to the layout position.
                    setX(newX);
                    setY(newY);
                    requestLayout();
                } else {
                    // A gesture that never became a drag counts as a tap, but only while the view
                    // is clickable.
                    if (isClickable())
                        performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Slides the bar in from the given position to its place (translationX 0) and expands it
     * when it arrives.
     */
    public final void expand(int fromX) {
        // Cancelling fires the old listener's end callback, so the earlier ExpandOnEndListener
        // also calls setExpanded(true).
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        setVisibility(VISIBLE);
        // Animates translationX from fromX down to 0, so the bar slides from the offset back to
        // its layout position.
        sizeAnimator = ValueAnimator.ofInt(fromX, 0);
        sizeAnimator.addUpdateListener(new SlideUpdateListener(this));
        sizeAnimator.addListener(new ExpandOnEndListener(this));
        sizeAnimator.start();
    }

    /**
     * Tests a point in local coordinates against the view's size, padded by touchSlop. Example:
     * width 200 and slop 16 accept x from -16 up to but not including 216.
     */
    private boolean isTouchPointInside(float x, float y) {
        return (x >= -touchSlop
                && y >= -touchSlop
                && x < (getRight() - getLeft() + touchSlop)
                && y < (getBottom() - getTop() + touchSlop));
    }

    public static final class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final DownloadBarView view;

        public SlideUpdateListener(DownloadBarView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            // The animator was built with ofInt, so the animated value is an Integer.
            final int newPos = (int) animator.getAnimatedValue();
            view.setTranslationX(newPos);
            view.requestLayout();
        }
    }

    public static final class ExpandOnEndListener extends AnimatorListenerAdapter {
        final DownloadBarView view;

        public ExpandOnEndListener(DownloadBarView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            // Set expanded
            view.setExpanded(true);
        }
    }
}
