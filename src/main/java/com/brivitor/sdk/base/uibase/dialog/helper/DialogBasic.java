/*
 * A dialog fragment whose layout and content come from a pluggable template, and whose data comes
 * from a serializable config. The config arrives as fragment arguments, or as saved state, under
 * PARAM_TAG and is written back on save. The template, the click listeners and the load listener
 * live only on the instance. inflateView lets the template find its views, and initOrRestoreState
 * fills those views and wires the listeners, so it relies on running after inflateView. setWindow
 * sizes and places the window from config.dialogSetting, and onDestroyView lets the template drop
 * its view references.
 */
package com.brivitor.sdk.base.uibase.dialog.helper;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.config.DialogSetting;
import com.brivitor.sdk.base.uibase.dialog.template.DialogTemplate;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

public class DialogBasic<T extends DialogTemplate> extends BaseDialog {

    public static final int DIALOG_GRAVITY_CENTER = 1;
    public static final int DIALOG_GRAVITY_BOTTOM = 2;

    /**
     * Bundle key, shared with DialogBuilder, under which the config is stored both in the
     * arguments and in the saved instance state.
     */
    public static final String PARAM_TAG = "PARAM";

    public DialogConfig config;
    /**
     * Supplied through setTemplate before showing; it is not written to any bundle, so an instance
     * recreated by the framework starts with it null.
     */
    public T template;

    public DialogClickListener clickListener1;
    public DialogClickListener clickListener2;
    public OnTemplateLoadCompleteListener<T> templateLoadListener;

    /**
     * Public no-arg constructor, which the fragment framework needs to recreate the instance;
     * configuration comes only through arguments and setters.
     */
    @SuppressLint("ValidFragment")
    public DialogBasic() {
    }

    /**
     * Casts whatever is stored under PARAM_TAG to DialogConfig; a bundle without that key leaves
     * config null.
     */
    private void readArguments(Bundle args) {
        assert args != null;
        config = (DialogConfig) args.getSerializable(PARAM_TAG);
    }

    public void setTemplate(T template) {
        this.template = template;
    }

    @Override
    public int getContentLayoutId() {
        // Reads the template directly, so setTemplate must have been called before the layout id
        // is requested.
        return template.getTemplateLayoutId();
    }

    @Override
    public void initBefore() {
        // Closes the dialog when no template was supplied, for example after recreation from saved
        // state, since only the config is restored.
        if (template == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments take priority over saved state; when both are absent the dialog is dismissed
        // and a RuntimeException is thrown before super.onCreate runs.
        if (getArguments() != null) {
            readArguments(getArguments());
        } else if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            dismiss();
            throw new RuntimeException("no params or config");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.inflateView(inflater, parent, savedInstanceState);
        // view is the layout inflated by the parent call; the template looks up its child views
        // here, and initOrRestoreState uses them later.
        template.bindTemplateView(view);
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {
        // Fills the views from config, then passes the listeners held at this moment; listeners
        // set after this point are not handed to the template. The load listener runs last, so it
        // sees a fully initialized template.
        template.initTemplateView(view, config);
        template.initTemplateListener(this, clickListener1, clickListener2);
        if (templateLoadListener != null) {
            templateLoadListener.onTemplateLoaded(this, template);
        }
    }

    @Override
    public void onDestroyView() {
        // template can be null here when the dialog was dismissed for lack of one.
        if (template != null) {
            template.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the config is saved; the template and all listeners are lost when the fragment is
        // recreated.
        outState.putSerializable(PARAM_TAG, config);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setWindow() {
        // config must be non-null here; a missing activity or window leaves the window as it is.
        DialogSetting setting = config.dialogSetting;
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        Window window = getDialog().getWindow();
        if (null == window) {
            return;
        }
        if (null == setting) {
            // no setting given: full width, wrapped height, centered
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setGravity(Gravity.CENTER);
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Screen size times ratio times offset, truncated to int: widthPixels 1080, widthRatio 0.8
        // and widthOffset 1.25 give 1080.
        int width = (int) (dm.widthPixels * setting.widthRatio * setting.widthOffset);
        int height = (int) (dm.heightPixels * setting.heightRatio * setting.heightOffset);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = width;
        // A heightRatio equal to HEIGHT_RATIO_WRAP_CONTENT switches the height to WRAP_CONTENT,
        // and the computed height is ignored.
        p.height = setting.heightRatio == DialogSetting.HEIGHT_RATIO_WRAP_CONTENT
                ? WindowManager.LayoutParams.WRAP_CONTENT : height;
        p.gravity = setting.gravity;
        window.setAttributes(p);
        // Center gravity gets the center animation; any other gravity gets the bottom animation.
        window.setWindowAnimations(setting.gravity == Gravity.CENTER ? R.style.BaseDialogCenterStyle : R.style.BaseDialogBottomStyle);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.baseColorDialogStatusBar));
        }
        window.setBackgroundDrawableResource(setting.bgResId);

    }

    public void setClickListener1(DialogClickListener clickListener1) {
        this.clickListener1 = clickListener1;
    }

    public void setClickListener2(DialogClickListener clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public void setOnTemplateLoadCompleteListener(OnTemplateLoadCompleteListener<T> templateLoadListener) {
        this.templateLoadListener = templateLoadListener;
    }

    public interface OnTemplateLoadCompleteListener<T extends DialogTemplate> {
        void onTemplateLoaded(DialogBasic<T> dialog, T template);
    }

    /**
     * Receives the dialog and the clicked button view; the same type serves both template buttons.
     */
    public interface DialogClickListener {
        void click(BaseDialog dialog, View v);
    }

}
