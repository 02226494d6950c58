/*
 * Shows a centered overlay with an icon and a percentage label while a vertical slide changes the
 * music stream volume. initView inflates the layout, makes the root square, and caches the
 * stream's maximum volume once. onInit records the current volume as the starting point of a
 * slide. setProgress clamps a value to 0..max, writes it to the system music stream and stores it
 * in mCurrentVolume. refreshView then draws the icon chosen by setImageSource and the label from
 * that stored value, so setProgress must run first for the label to show the new volume.
 */
package com.baidu.swan.videoplayer.media.video.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.swan.videoplayer.R;

/**
 * 播放器竖直方向滑动音量或亮度提示view
 */
public final class MediaVolume extends FrameLayout {

    /**
     * 最大音量百分比基础值
     */
    public static final int DEFAULT_MAX_PERCENT_VOLUME_VALUE = 100;

    /**
     * setProgress 与 refreshView 间的数据同步
     */
    public float mCurrentVolume;
    public int mInitVolume;
    public int mMaxVolume;
    public int mImageResId;

    public View mRootView;
    public ImageView mImageView;
    public TextView mLabelText;
    public AudioManager mAudioManager;


    /**
     * @param context 应用上下文
     */
    public MediaVolume(@NonNull Context context) {
        this(context, null);
    }

    /**
     * @param context 应用上下文
     * @param attrs   接口属性
     */
    public MediaVolume(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 真实构造
     *
     * @param context  应用上下文
     * @param attrs    接口属性
     * @param defStyle 附加样式
     */
    public MediaVolume(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化View
     *
     * @param context 应用上下文
     */
    private void initView(Context context) {
        mRootView = LayoutInflater.from(context)
                .inflate(R.layout.swanapp_video_slide_vertical, this, true);
        mImageView = mRootView.findViewById(R.id.icon_video_slide_vertical);
        mLabelText = mRootView.findViewById(R.id.label_video_slide_vertical);
        // The root becomes a square whose side is the brightness width dimension, centered inside
        // this FrameLayout.
        int mediaControllerViewSize = getResources().getDimensionPixelSize(R.dimen.swanapp_video_brightness_width);
        LayoutParams layoutParams = new LayoutParams(mediaControllerViewSize, mediaControllerViewSize);
        layoutParams.gravity = Gravity.CENTER;
        mRootView.setBackgroundResource(R.drawable.swanapp_video_icon_background);
        mRootView.setLayoutParams(layoutParams);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once at construction and never refreshed, so later percentage and clamp
        // calculations all use this value.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 重置、初始化数据
     */
    public void onInit() {
        // Until this is called, getInitVolume returns the default 0 rather than the real stream
        // volume.
        mInitVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前初始音量
     *
     * @return 当前初始音量
     */
    public int getInitVolume() {
        return mInitVolume;
    }

    /**
     * 获取当前最大音量
     *
     * @return 当前最大音量
     */
    public int getMaxVolume() {
        return mMaxVolume;
    }

    /**
     * 找到当前系统音量的百分值
     *
     * @param volume 音量值
     * @return 0-100
     */
    private int calculatePercentVolume(float volume) {
        // A zero maximum would divide by zero, so this case reports 100 instead.
        if (mMaxVolume == 0) {
            return DEFAULT_MAX_PERCENT_VOLUME_VALUE;
        }
        // Example: volume 7 with max 15 gives 46.67, which the int cast truncates to 46.
        float percent = volume / (float) (mMaxVolume) * (float) DEFAULT_MAX_PERCENT_VOLUME_VALUE;
        if (percent <= 0) {
            percent = 0f;
        } else if (volume >= DEFAULT_MAX_PERCENT_VOLUME_VALUE) {
            percent = DEFAULT_MAX_PERCENT_VOLUME_VALUE;
        }
        return (int) percent;
    }

    /**
     * 设置图片资源
     *
     * @param resId 资源id
     */
    public void setImageSource(int resId) {
        mImageResId = resId;
    }

    /**
     * 设置滑动进度条
     *
     * @param count 进度值
     */
    public void setProgress(float count) {
        // Example: with max 15, a count of 18.4 is clamped to 15, while 7.8 is stored as is but
        // written to the stream as 7 because of the int cast; flag 0 asks the system to show no
        // volume UI.
        if (count < 0) {
            count = 0f;
        } else if (count >= mMaxVolume) {
            count = mMaxVolume;
        }
        mCurrentVolume = count;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) mCurrentVolume, 0);
    }

    /**
     * 刷新view
     */
    public void refreshView() {
        // Reads the values left by setImageSource and setProgress and recomputes neither.
        mImageView.setImageResource(mImageResId);
        // Example: mCurrentVolume 7.8 with max 15 gives 52, shown as "52%"; the doubled % in the
        // format prints a literal percent sign.
        mLabelText.setText(String.format("%d%%", calculatePercentVolume(mCurrentVolume)));
        setVisibility(VISIBLE);
    }
}
