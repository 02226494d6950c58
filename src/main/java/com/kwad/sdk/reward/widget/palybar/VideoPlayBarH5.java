/*
 * Shows an ad's description in a bar that opens the ad on tap, first through a deep link and
 * otherwise in the web-view activity. It must be inflated from XML so that onFinishInflate can
 * find the description view; bind then supplies the ad and enables clicks.
 */
package com.kwad.sdk.reward.widget.palybar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.core.download.helper.DeepLinkHelper;
import com.kwad.sdk.core.page.AdWebViewActivity;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.utils.ResourceUtil;

public class VideoPlayBarH5 extends LinearLayout implements View.OnClickListener {
    private AdTemplate adTemplate;
    private View.OnClickListener adClickListener;
    private TextView descView;

    /**
     * The only constructor takes attributes, so inflation from XML is the way this view is
     * created.
     */
    public VideoPlayBarH5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor descView stays null, so bind would fail there.
        if (!isInEditMode()) {
            descView = findViewById(ResourceUtil.getIdentifier(getContext(), "play_bar_desc", "id"));
        }
    }

    public final void bind(final AdTemplate adTemplate, AdInfo adInfo) {
        this.adTemplate = adTemplate;
        descView.setText(adInfo.adBaseInfo.adDescription);
        // Click listeners are attached only once bind runs, so taps before that do nothing here.
        View cover = findViewById(ResourceUtil.getIdentifier(getContext(), "download_bar_cover", "id"));
        cover.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike the app bars, the external listener is notified before any navigation, whether or
        // not the deep link succeeds.
        if (adClickListener != null) {
            adClickListener.onClick(v);
        }
        // A result of 1 means the ad was already handled; otherwise fall back to the web page
        if (DeepLinkHelper.openDeepLink(getContext(), adTemplate)
                == 1) {
            return;
        }
        // The view's context must be an Activity; otherwise the cast throws ClassCastException.
        AdWebViewActivity.launch((Activity) getContext(), adTemplate);
    }

    public void setOnAdClickListener(View.OnClickListener l) {
        adClickListener = l;
    }
}
