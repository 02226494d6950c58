/*
 * Builds a vertical message-over-progress-bar view and hands it to CommonDialog.setContentView, so
 * it takes the message's place while the title and buttons stay. The progress calls pass straight
 * to the horizontal ProgressBar.
 */
package com.daldato.optimizer.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A CommonDialog that shows a message over a progress bar, with a left (cancel) and a right (OK)
 * button.
 */
public class DownloadProgressDialog extends CommonDialog {

    private final TextView mMessage;
    private final ProgressBar mProgress;

    public DownloadProgressDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mMessage = new TextView(context);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        content.addView(mMessage);
        content.addView(mProgress);
        setContentView(content);
    }

    /**
     * Only the String overload is redirected; setMessage(int) still writes CommonDialog's own
     * message view, not this one.
     */
    @Override
    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMax(int max) {
        mProgress.setMax(max);
    }

    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    public int getProgress() {
        return mProgress.getProgress();
    }

    /**
     * Left is the Cancel button, so a press runs the listener and then cancels the dialog.
     */
    public void setLeftButton(int textId, View.OnClickListener listener) {
        setCancelBtn(textId, listener);
    }

    public void setRightButton(int textId, View.OnClickListener listener) {
        setOkBtn(textId, listener);
    }
}
