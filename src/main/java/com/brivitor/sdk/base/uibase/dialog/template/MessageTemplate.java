/*
 * Fills a fixed message layout from a MessageDialogConfig: an optional title, two optional
 * borders, scrollable text content and up to two buttons. DialogBasic has it find its views in
 * bindTemplateView, set text, colours and visibility in initTemplateView, and attach click
 * listeners in initTemplateListener. destroy clears the view references so they are not held after
 * the view goes away.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.config.MessageDialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;

public class MessageTemplate implements DialogTemplate {


    public TextView tvTitle;
    public ImageView border1;
    public TextView tvContent;
    public ImageView border2;
    public Button btn01;
    public Button btn02;
    /**
     * Scroll container around the content text; it carries the content background colour.
     */
    public ScrollView svContent;

    public MessageTemplate() {
    }

    @Override
    public int getTemplateLayoutId() {
        return R.layout.base_dialog_common_message;
    }

    @Override
    public void bindTemplateView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        border1 = view.findViewById(R.id.iv_border_1);
        border2 = view.findViewById(R.id.iv_border_2);
        tvContent = view.findViewById(R.id.tv_content);
        btn01 = view.findViewById(R.id.btn_01);
        btn02 = view.findViewById(R.id.btn_02);
        svContent = view.findViewById(R.id.sv_content);
    }

    @Override
    public void initTemplateListener(final DialogBasic dialog
            , final DialogBasic.DialogClickListener onClick01, final DialogBasic.DialogClickListener onClick02) {
        // A null listener leaves that button without a handler.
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
        // Returns early, keeping the layout's defaults, when there is no parent view or the config
        // is not a MessageDialogConfig.
        if (parent == null) return;
        if (!(c instanceof MessageDialogConfig)) return;
        final MessageDialogConfig config = (MessageDialogConfig) c;
        if (!TextUtils.isEmpty(config.title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(config.title);
            tvTitle.setTextColor(config.titleColor);
            tvTitle.setTextSize(config.titleSize);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        border1.setVisibility(config.titleBorder ? View.VISIBLE : View.GONE);

        // Content is never hidden, unlike the title and the buttons, so null or empty text still
        // leaves the content area in place.
        tvContent.setText(config.content);
        tvContent.setTextColor(config.contentColor);
        tvContent.setTextSize(config.contentSize);
        // Line height becomes height times the multiplier plus the extra pixels: a 20px line with
        // add 4 and mul 1.2 gives 28px.
        tvContent.setLineSpacing(config.contentLineSpacingAdd, config.contentLineSpacingMul);
        tvContent.setGravity(config.contentGravity);
        svContent.setBackgroundColor(config.contentBg);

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
        // Drops every view reference found in bindTemplateView; a later bindTemplateView call is
        // needed before the template can be used again.
        tvTitle = null;
        tvContent = null;
        border1 = null;
        border2 = null;
        btn01 = null;
        btn02 = null;
        svContent = null;
    }
}
