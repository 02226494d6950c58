/*
 * Contract that DialogBasic drives: give the layout id, find views in the inflated layout, fill
 * them from a config, attach the two button listeners, and release view references when the view
 * is destroyed.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.view.View;

import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;

public interface DialogTemplate {

    int getTemplateLayoutId();
    void bindTemplateView(View view);
    void initTemplateView(View parent, DialogConfig c);
    void initTemplateListener(DialogBasic dialog
            , DialogBasic.DialogClickListener onClick01, DialogBasic.DialogClickListener onClick02);
    void destroy();
}
