package com.baidu.yunapp.wk.module.game.queue.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.floating.FloatingWindow;
import com.bumptech.glide.Glide;

/**
 * The floating queue bar: the queued game's icon and a line of queue status, shown over other
 * apps in a draggable FloatingWindow.
 */
public class QueueBar extends LinearLayout {

    public static final long ROCK_DURATION = 600;

    private final ImageView mIcon;
    private final TextView mInfoText;
    private final FloatingWindow mWindow;

    public QueueBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.queue_bar_background);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.layout_queue_bar, this, true);
        mIcon = (ImageView) findViewById(R.id.queue_bar_icon);
        mInfoText = (TextView) findViewById(R.id.queue_bar_text);
        mWindow = new FloatingWindow(this);
    }

    /**
     * @return the overlay window that shows this bar
     */
    public FloatingWindow window() {
        return mWindow;
    }

    public void setGameIcon(String url) {
        Glide.with(getContext().getApplicationContext()).load(url).into(mIcon);
    }

    public void setInfoText(String text) {
        mInfoText.setText(text);
    }

    /**
     * Rocks the icon once to draw the eye.
     */
    public void rockOnce() {
        ObjectAnimator.ofFloat(mIcon, "rotation", 0f, -15f, 15f, -15f, 15f, 0f)
                .setDuration(ROCK_DURATION)
                .start();
    }
}
