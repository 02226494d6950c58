// Stand-in for the "+1" like-effect library (ui.like.effect, not served): a short text that rises
// from the tapped view and fades, drawn in the window's overlay.
package ui.like.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GoodLikeView {

    private final TextView mText;

    public GoodLikeView(Context context) {
        mText = new TextView(context);
    }

    public void showText(String text, int color, int sizeSp) {
        mText.setText(text);
        mText.setTextColor(color);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public TextView getTextView() {
        return mText;
    }

    /**
     * Plays the effect over the anchor.
     */
    public void startAnimation(View anchor) {
        final ViewGroup root = (ViewGroup) anchor.getRootView();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        mText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mText.layout(0, 0, mText.getMeasuredWidth(), mText.getMeasuredHeight());
        mText.setX(at[0]);
        mText.setY(at[1] - mText.getMeasuredHeight());
        root.getOverlay().add(mText);
        ObjectAnimator rise = ObjectAnimator.ofPropertyValuesHolder(mText,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, mText.getY(), mText.getY() - anchor.getHeight()),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        rise.setDuration(600);
        rise.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.getOverlay().remove(mText);
                mText.setAlpha(1f);
            }
        });
        rise.start();
    }
}
