/*
 * Holds its four texts in the arguments bundle under fixed keys, while the OK callback is kept
 * only as a field. inflateView fills the layout from the bundle and makes both buttons close the
 * dialog.
 */
package com.brivitor.sdk.basic.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * A confirm dialog: title, text, an OK and a cancel button; OK runs the OK listener.
 */
public class NewCommonDialog extends BaseDialog {

    /**
     * Callback for the OK button, run after the dialog is dismissed.
     */
    public interface OnOkClickListener {
        void onOkClick();
    }

    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String OK = "ok";
    private static final String CANCEL = "cancel";

    /**
     * Lives only in this instance, unlike the texts, so it must be set on each new instance of the
     * dialog.
     */
    private OnOkClickListener mOkClickListener;

    public void setOkClickeListener(OnOkClickListener listener) {
        mOkClickListener = listener;
    }

    /**
     * Returns the bundle to set as this dialog's arguments; null texts are stored as null.
     */
    public Bundle getArgumentsBundle(String title, String content, String okText, String cancelText) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        bundle.putString(OK, okText);
        bundle.putString(CANCEL, cancelText);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.basic_dialog_common;
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to an empty bundle, so each getString gives null and each
        // TextView shows empty text.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) mRootView.findViewById(R.id.tv_title)).setText(args.getString(TITLE));
        ((TextView) mRootView.findViewById(R.id.tv_content)).setText(args.getString(CONTENT));
        TextView ok = mRootView.findViewById(R.id.btn_01);
        TextView cancel = mRootView.findViewById(R.id.btn_02);
        ok.setText(args.getString(OK));
        cancel.setText(args.getString(CANCEL));
        // The dialog is dismissed before the callback runs; with no listener the button only
        // closes it.
        ok.setOnClickListener(v -> {
            dismiss();
            if (mOkClickListener != null) {
                mOkClickListener.onOkClick();
            }
        });
        cancel.setOnClickListener(v -> dismiss());
    }
}
