package com.brivitor.sdk.base.uibase.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * The SDK's screens: the content is getContentLayoutId(), set before the subclass's onCreate goes
 * on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;

    public abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentLayoutId());
    }

    /**
     * Shows the dialog with the given arguments; nothing once the screen is finishing.
     */
    public void openDialog(BaseDialog dialog, Bundle args) {
        if (dialog == null || isFinishing() || dialog.isAdded()) {
            return;
        }
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
