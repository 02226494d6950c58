package com.daldato.optimizer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import com.baidu.yunapp.R;
import com.daldato.common.ui.view.OnBackClickListener;
import com.daldato.common.ui.view.TitleBarBackListener;
import com.daldato.common.ui.view.TitleBarListener;

import lib.core.ui.titlebar.listener.BackStackListener;

/**
 * The title bar at the top of a screen: a back button, the title, and on the right a secondary
 * button, a primary button with a badge dot, and a settings button (child id {@code settings}).
 * The buttons stay hidden until a screen gives them an icon. Back tells the BackStackListener, the
 * TitleBarListener or the OnBackClickListener if one is set, otherwise it finishes the hosting
 * Activity.
 */
public class DxTitleBar extends LinearLayout implements View.OnClickListener {

    private ImageView mBackButton;
    private ImageView mIconView;
    private TextView mTitleView;
    private ImageView mSecondaryButton;
    private View mPrimaryFrame;
    private ImageView mPrimaryButton;
    private View mBadge;
    private ImageView mSettingsButton;

    private BackStackListener mBackListener;
    private TitleBarListener mTitleBarListener;
    private OnBackClickListener mBackClickListener;
    private TitleBarBackListener mTitleBarBackListener;

    public DxTitleBar(Context context) {
        this(context, null);
    }

    public DxTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dx_title_bar_height));
        if (getBackground() == null) {
            setBackgroundResource(R.color.dx_title_bar_background);
        }
        LayoutInflater.from(context).inflate(R.layout.dx_title_bar, this, true);
        mBackButton = findViewById(R.id.dx_title_back);
        mIconView = findViewById(R.id.dx_title_icon);
        mTitleView = findViewById(R.id.dx_title_text);
        mSecondaryButton = findViewById(R.id.dx_title_secondary);
        mPrimaryFrame = findViewById(R.id.dx_title_primary_frame);
        mPrimaryButton = findViewById(R.id.dx_title_primary);
        mBadge = findViewById(R.id.dx_title_badge);
        mSettingsButton = findViewById(R.id.settings);
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackButton) {
            if (mBackListener != null) {
                mBackListener.onBackStack();
            } else if (mTitleBarListener != null) {
                mTitleBarListener.onBack();
            } else if (mBackClickListener != null) {
                mBackClickListener.onBackClick();
            } else if (mTitleBarBackListener != null) {
                mTitleBarBackListener.onBackClicked();
            } else {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------- title ----------------

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * Shows the icon before the title; resId -1 hides it.
     */
    public void setIconRes(int resId) {
        if (resId == -1) {
            setIconDrawable(null);
        } else {
            setIconDrawable(ContextCompat.getDrawable(getContext(), resId));
        }
    }

    /**
     * Shows the icon before the title; null hides it.
     */
    public void setIconDrawable(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTitleGravity(int gravity) {
        mTitleView.setGravity(gravity);
    }

    public void setTitleBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }

    // ---------------- back ----------------

    /**
     * Shows the back button with the given icon.
     */
    public void setBackIcon(int resId) {
        mBackButton.setImageResource(resId);
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the back button; a press calls the listener instead of finishing the Activity.
     */
    public void setBackListener(BackStackListener listener) {
        mBackListener = listener;
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the back button; a press calls the listener instead of finishing the Activity.
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
        mBackClickListener = listener;
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the back button; a press calls the listener instead of finishing the Activity.
     */
    public void setBackListener(TitleBarBackListener listener) {
        mTitleBarBackListener = listener;
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Sets the listener told on back; initButtons() then shows the back button.
     */
    public void setListener(TitleBarListener listener) {
        mTitleBarListener = listener;
    }

    /**
     * As setListener, and shows the back button.
     */
    public void setTitleBarListener(TitleBarListener listener) {
        setListener(listener);
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the back button (with its current icon).
     */
    public void showBackButton() {
        initButtons();
    }

    /**
     * Shows a close button (the secondary one) with the icon, which finishes the hosting Activity;
     * resId 0 hides it.
     */
    public void setCloseIcon(int resId) {
        setSecondaryButton(resId == 0 ? -1 : resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Shows the back button (with its current icon).
     */
    public void initButtons() {
        mBackButton.setVisibility(VISIBLE);
    }

    /**
     * Lays the bar out again after its buttons changed.
     */
    public void initLayout() {
        requestLayout();
    }

    // ---------------- buttons ----------------

    /**
     * Shows the primary button with the icon and click listener; resId -1 hides it.
     */
    public void setPrimaryButton(int resId, View.OnClickListener listener) {
        setButton(mPrimaryButton, resId, listener);
        mPrimaryFrame.setVisibility(resId == -1 ? GONE : VISIBLE);
        mPrimaryButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the secondary button (left of the primary one); resId -1 hides it.
     */
    public void setSecondaryButton(int resId, View.OnClickListener listener) {
        setButton(mSecondaryButton, resId, listener);
    }

    /**
     * The screen's action button: the primary button with the icon and click listener.
     */
    public void addActionButton(int resId, View.OnClickListener listener) {
        setPrimaryButton(resId, listener);
    }

    /**
     * Shows or hides the badge dot on the action button, for a count (of running downloads).
     */
    public void setBadge(boolean visible, int count) {
        setBadgeVisible(visible);
        mBadge.setContentDescription(String.valueOf(count));
    }

    /**
     * Shows or hides the badge dot on the primary button.
     */
    public void setBadgeVisible(boolean visible) {
        mBadge.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the settings button (id {@code settings}) with the icon and click listener; resId -1
     * hides it.
     */
    public void setSettingsButton(int resId, View.OnClickListener listener) {
        setButton(mSettingsButton, resId, listener);
    }

    private static void setButton(ImageView button, int resId, View.OnClickListener listener) {
        if (resId == -1) {
            button.setImageDrawable(null);
            button.setOnClickListener(null);
            button.setVisibility(GONE);
        } else {
            button.setImageResource(resId);
            button.setOnClickListener(listener);
            button.setVisibility(VISIBLE);
        }
    }
}
