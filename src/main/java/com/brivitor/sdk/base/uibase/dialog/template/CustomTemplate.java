/*
 * Shows a caller-supplied content view in a frame, with an optional title, two optional borders
 * and up to two buttons, all driven by a CustomDialogConfig. The content is either a View given to
 * the constructor, placed in the frame by bindTemplateView, or, when none was given,
 * config.customContentViewId inflated during initTemplateView. Buttons get click handlers only for
 * non-null listeners. destroy drops the layout references but keeps customView.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.CustomDialogConfig;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;

public class CustomTemplate implements DialogTemplate {

    /**
     * Content shown in the frame; set by the constructor or by inflation in initTemplateView, and
     * not cleared by destroy.
     */
    public View customView;
    public TextView tvTitle;
    public ImageView border1;
    public FrameLayout frameLayout;
    public ImageView border2;
    public Button btn01;
    public Button btn02;

    public CustomTemplate() {
    }

    public CustomTemplate(View customView) {
        this.customView = customView;
    }

    @Override
    public int getTemplateLayoutId() {
        return R.layout.base_dialog_common_custom;
    }

    @Override
    public void bindTemplateView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        border1 = view.findViewById(R.id.iv_border_1);
        border2 = view.findViewById(R.id.iv_border_2);
        btn01 = view.findViewById(R.id.btn_01);
        btn02 = view.findViewById(R.id.btn_02);
        frameLayout = view.findViewById(R.id.fl_content);
        // A view passed to the constructor is moved into the content frame on every bind.
        if (customView != null) {
            // A view can have only one parent, so it is detached from any earlier parent, such as
            // the frame of a previous layout, before being added.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            frameLayout.addView(customView);
        }
    }

    @Override
    public void initTemplateListener(final DialogBasic dialog
            , final DialogBasic.DialogClickListener onClick01, final DialogBasic.DialogClickListener onClick02) {
        // A null listener leaves the button without a click handler, so pressing it does nothing.
        if (onClick01 != null) {
            btn01.setOnClickListener(v -> {
                // Clicks for which ClickUtil.isFastDoubleClick() returns true are dropped;
                // otherwise the listener gets the dialog and the button.
                if (ClickUtil.isFastDoubleClick()) return;
                onClick01.click(dialog, v);
            });
        }
        if (onClick02 != null) {
            btn02.setOnClickListener(v -> {
                if (ClickUtil.isFastDoubleClick()) return;
                onClick02.click(dialog, v);
            });
        }
    }

    @Override
    public void initTemplateView(View parent, DialogConfig c) {
        // Returns early, leaving the layout's defaults, when there is no parent view or the config
        // is not a CustomDialogConfig.
        if (parent == null) return;
        if (!(c instanceof CustomDialogConfig)) return;
        CustomDialogConfig config = (CustomDialogConfig) c;
        // A null or empty title hides the title view entirely.
        if (!TextUtils.isEmpty(config.title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(config.title);
            tvTitle.setTextColor(config.titleColor);
            tvTitle.setTextSize(config.titleSize);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        border1.setVisibility(config.titleBorder ? View.VISIBLE : View.GONE);

        // Inflates only when no view came from the constructor and the id is non-zero; the
        // inflated layout is attached to the content frame.
        if (customView == null && config.customContentViewId != 0) {
            customView = LayoutInflater.from(parent.getContext()).inflate(config.customContentViewId, frameLayout);
        }
        frameLayout.setBackgroundColor(config.contentBg);

        border2.setVisibility(config.buttonBorder ? View.VISIBLE : View.GONE);

        // Each button is shown only when its text is non-empty, and its background id must then
        // name a valid drawable.
        if (!TextUtils.isEmpty(config.btnText1)) {
            btn01.setVisibility(View.VISIBLE);
            btn01.setText(config.btnText1);
            btn01.setTextSize(config.btnTextSize1);
            btn01.setTextColor(config.btnTextColor1);
            //noinspection deprecation
            btn01.setBackground(parent.getResources().getDrawable(config.btnBg1));
        } else {
            btn01.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(config.btnText2)) {
            btn02.setVisibility(View.VISIBLE);
            btn02.setText(config.btnText2);
            btn02.setTextSize(config.btnTextSize2);
            btn02.setTextColor(config.btnTextColor2);
            //noinspection deprecation
            btn02.setBackground(parent.getResources().getDrawable(config.btnBg2));
        } else {
            btn02.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        // Only the layout references are cleared; customView stays, so it can be re-added on a
        // later bind.
        tvTitle = null;
        border1 = null;
        border2 = null;
        btn01 = null;
        btn02 = null;
        frameLayout = null;
    }
}
