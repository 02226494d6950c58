// Stand-in for the mini-app runtime's menu library (com.baidu.swan.menu, a host program, not served): the panel of a
// bottom menu: its content above a cancel bar (id cancel), on a background.
package com.baidu.swan.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.swan.apps.R;

public abstract class BaseMenuView extends FrameLayout {

    private final View mBackground;
    private final LinearLayout mPanel;
    private final TextView mCancel;
    private View mContentView;

    public BaseMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackground = new View(context);
        addView(mBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCancel = new TextView(context);
        mCancel.setId(R.id.cancel);
        mCancel.setText(R.string.swan_menu_cancel);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        mPanel.addView(mCancel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMode();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentView != null) {
            mPanel.removeView(mContentView);
        }
        mContentView = view;
        mPanel.addView(view, 0, new LinearLayout.LayoutParams(params.width, params.height));
    }

    public View getContentView() {
        return mContentView;
    }

    public void setClickListener(OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    /**
     * Day colours: a light panel with dark text.
     */
    public void setMode() {
        mBackground.setBackgroundColor(Color.WHITE);
        mCancel.setTextColor(Color.DKGRAY);
    }

    public void adjustBgHeight(int contentHeight) {
        ViewGroup.LayoutParams lp = mBackground.getLayoutParams();
        lp.height = contentHeight + mCancel.getHeight();
        mBackground.setLayoutParams(lp);
    }

    public abstract boolean isHighMenu();
}
