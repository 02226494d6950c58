/*
 * Carries the image url in its arguments bundle. On inflation it loads that url into the image
 * view with Glide and closes on a tap anywhere on the root view.
 */
package com.brivitor.sdk.basic.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;
import com.bumptech.glide.Glide;

/**
 * Shows one picture over the whole screen; a tap closes it.
 */
public class FullScreenImageDialog extends BaseDialog {

    private static final String URL = "url";

    /**
     * This only builds the bundle; it takes effect once set as this dialog's arguments before the
     * dialog shows.
     */
    public Bundle getArgumentsBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.basic_dialog_full_image;
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = mRootView.findViewById(R.id.iv_image);
        String url = getArguments() == null ? null : getArguments().getString(URL);
        // Glide.with(this) binds the load to this dialog's lifecycle, so the load stops when the
        // dialog goes away.
        Glide.with(this).load(url).into(image);
        mRootView.setOnClickListener(v -> dismiss());
    }

    @Override
    public void setWindow() {
        // Stretches the dialog's window to fill the screen in both directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
