/*
 * Lets the user pick one of five video quality levels and reports the chosen index through
 * VideoQualitySelectListener. onAttach keeps the context that setWindow uses to size the window
 * from dimension resources. inflateView binds the option views to onClick, which turns the tapped
 * view's position into the level. setListener must be called before taps have any effect;
 * FloatMenuVerticalDialog implements the listener and stores the level.
 */
package com.brivitor.sdk.device.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * Small centered dialog offering five quality options (0 to 4, in order). The choice goes to its
 * VideoQualitySelectListener and closes the dialog.
 */
public class VideoQualityDialog extends BaseDialog implements View.OnClickListener {


    /**
     * Null until setListener is called; while it is null, onClick ignores every tap and the dialog
     * stays open.
     */
    public VideoQualitySelectListener qualityListener;
    public View qualityLayout;
    public TextView optionText1, optionText2, optionText3, optionText4, optionText5;
    /**
     * Set in onAttach; setWindow reads the dimension resources through it.
     */
    public Context mContext;

    public interface VideoQualitySelectListener {
        void onVideoQualitySelected(int videoQuality);
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initBefore() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.device_dialog_video_quality;
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        qualityLayout = mRootView.findViewById(R.id.ll_quality_window);
        optionText1 = mRootView.findViewById(R.id.tv_quality_option_1);
        optionText2 = mRootView.findViewById(R.id.tv_quality_option_2);
        optionText3 = mRootView.findViewById(R.id.tv_quality_option_3);
        optionText4 = mRootView.findViewById(R.id.tv_quality_option_4);
        optionText5 = mRootView.findViewById(R.id.tv_quality_option_5);
        optionText1.setOnClickListener(this);
        optionText2.setOnClickListener(this);
        optionText3.setOnClickListener(this);
        optionText4.setOnClickListener(this);
        optionText5.setOnClickListener(this);
    }

    public void setListener(VideoQualitySelectListener listener) {
        qualityListener = listener;
    }

    @Override
    public void setWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogSlideAnimFadeIn);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // The size comes from two dimension resources rather than from the content, and the
            // dialog is centered with a transparent background.
            window.setLayout(mContext.getResources().getDimensionPixelOffset(R.dimen.sw_480px),
                    mContext.getResources().getDimensionPixelOffset(R.dimen.sh_706px));
        }

    }

    @Override
    public void onClick(final View v) {
        // Rapid repeated taps are dropped by ClickUtil.
        if (qualityListener == null || ClickUtil.isFastClick()) {
            return;
        }
        // Array position is the level: optionText1 gives 0 and optionText5 gives 4. A view not in
        // the array falls through without dismissing.
        TextView[] options = {optionText1, optionText2, optionText3, optionText4, optionText5};
        for (int quality = 0; quality < options.length; quality++) {
            if (options[quality] == v) {
                qualityListener.onVideoQualitySelected(quality);
                // The listener is told before the dialog closes.
                dismiss();
                return;
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}
