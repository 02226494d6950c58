package com.brivitor.sdk.basic.data.http.rxobserver;

import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * A request made from a dialog: the dialog closes when the request ends.
 */
public abstract class DialogObserver extends JsonObserver {

    private final BaseDialog mDialog;

    public DialogObserver(BaseDialog dialog) {
        super(null);
        mDialog = dialog;
    }

    @Override
    public void onError(Throwable e) {
        closeDialog();
        super.onError(e);
    }

    @Override
    public void onComplete() {
        closeDialog();
    }

    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
