/*
 * getArgumentsBundle builds the arguments, and inflateView fills the layout from them. On OK the
 * flag is stored first, then the dialog is dismissed, then the listener runs. The second button
 * only dismisses.
 */
package com.brivitor.sdk.device.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * A confirm dialog with "don't ask again": title, text and an OK button that runs the OK listener.
 * With the box ticked, OK stores true under "dialog" + the dialog's key, which its caller reads to
 * skip the dialog from then on.
 */
public class EnterDialog extends BaseDialog {

    public interface OnOkClickListener {
        void onOkClick();
    }

    /**
     * With a key of "vip", the flag is stored under "dialogvip".
     */
    public static final String KEY_PREFIX = "dialog";

    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String OK = "ok";
    private static final String KEY = "key";

    private OnOkClickListener mOkClickListener;

    public void setOkClickeListener(OnOkClickListener listener) {
        mOkClickListener = listener;
    }

    /**
     * Only builds the bundle; inflateView reads it only once it is set as this dialog's arguments.
     * A null key makes the stored name "dialognull".
     */
    public Bundle getArgumentsBundle(String title, String content, String okText, String key) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        bundle.putString(OK, okText);
        bundle.putString(KEY, key);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.device_dialog_enter;
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so every text comes out empty and no lookup
        // throws.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) mRootView.findViewById(R.id.tv_title)).setText(args.getString(TITLE));
        ((TextView) mRootView.findViewById(R.id.tv_content)).setText(args.getString(CONTENT));
        CheckBox noRemind = mRootView.findViewById(R.id.cb_no_remind);
        TextView ok = mRootView.findViewById(R.id.btn_01);
        ok.setText(args.getString(OK));
        ok.setOnClickListener(v -> {
            if (noRemind.isChecked()) {
                // Stored before dismiss and the listener, so the flag is saved even if the
                // listener closes the screen.
                SharedPrefsHelper.put(v.getContext(), KEY_PREFIX + args.getString(KEY), true);
            }
            // BaseDialog's dismiss marks the dialog closed and removes it with state loss allowed,
            // so OK still works after the state is saved.
            dismiss();
            if (mOkClickListener != null) {
                mOkClickListener.onOkClick();
            }
        });
        // The box is ignored here: nothing is stored and no listener runs.
        mRootView.findViewById(R.id.btn_02).setOnClickListener(v -> dismiss());
    }
}
