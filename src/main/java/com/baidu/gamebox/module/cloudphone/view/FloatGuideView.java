/*
 * Overlay holding two guides, of which show makes one visible at a time and wires the given
 * listener to it. The whole view starts hidden, and dismiss hides it again without changing which
 * guide was last chosen.
 */
package com.baidu.gamebox.module.cloudphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.gamebox.R;

/**
 * The floating guide over play: the download bar (download the game) or the member guide (become
 * a member to play on). A tap runs the guide's listener; dismiss hides it.
 */
public class FloatGuideView extends FrameLayout {

    public enum FloatType {
        DOWNLOAD,
        MEMBER
    }

    private final DownloadBarView mDownloadBar;
    private final TextView mMemberGuide;

    public FloatGuideView(Context context) {
        this(context, null);
    }

    public FloatGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attach set to true, so the layout's views become children of this view and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.gb_float_guide_layout, this, true);
        mDownloadBar = findViewById(R.id.download_bar);
        mDownloadBar.startIconRes = R.mipmap.download_btn;
        mDownloadBar.endIconRes = R.mipmap.download_btn;
        mMemberGuide = findViewById(R.id.member_guide);
        setVisibility(GONE);
    }

    public void show(FloatType type, View.OnClickListener listener) {
        setVisibility(VISIBLE);
        // Any type other than DOWNLOAD, null included, falls to the member guide.
        if (type == FloatType.DOWNLOAD) {
            mMemberGuide.setVisibility(GONE);
            mDownloadBar.setOnClickListener(listener);
            // The download bar is expanded across the full screen width in pixels, whatever the
            // size of this view.
            mDownloadBar.expand(getResources().getDisplayMetrics().widthPixels);
        } else {
            mDownloadBar.hide();
            mMemberGuide.setVisibility(VISIBLE);
            mMemberGuide.setOnClickListener(listener);
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
