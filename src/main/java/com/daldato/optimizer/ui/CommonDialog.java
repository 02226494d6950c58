package com.daldato.optimizer.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.yunapp.R;

/**
 * The app's plain dialog: an optional title, a message (or a view given to setContentView), and
 * Cancel / OK buttons. OK runs its listener and dismisses the dialog; Cancel runs its listener and
 * cancels the dialog, so an OnCancelListener hears both the Cancel button and the back key.
 */
public class CommonDialog extends Dialog {

    private final TextView mTitleView;
    private final ViewGroup mContentFrame;
    private final TextView mMessageView;
    private final Button mOkButton;
    private final Button mCancelButton;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dx_common_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mTitleView = findViewById(R.id.dx_dialog_title);
        mContentFrame = findViewById(R.id.dx_dialog_content);
        mMessageView = findViewById(R.id.dx_dialog_message);
        mOkButton = findViewById(R.id.dx_dialog_ok);
        mCancelButton = findViewById(R.id.dx_dialog_cancel);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
                dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                cancel();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        mMessageView.setText(messageId);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setOkBtn(int textId, View.OnClickListener listener) {
        mOkButton.setText(textId);
        mOkListener = listener;
    }

    public void setCancelBtn(int textId, View.OnClickListener listener) {
        mCancelButton.setText(textId);
        mCancelListener = listener;
    }

    public void setCancelBtnVisible(boolean visible) {
        mCancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the view in place of the message; the title and the buttons stay.
     */
    @Override
    public void setContentView(View view) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
    }
}
