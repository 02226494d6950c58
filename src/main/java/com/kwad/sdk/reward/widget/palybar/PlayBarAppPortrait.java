/*
 * Portrait counterpart of the app-ad bar, using the layout ksad_video_play_bar_app_portrait. It
 * differs in how refreshView lays out the score, download count and description, choosing among
 * four cases. It follows the same sequence: the constructor finds the views by resource name, bind
 * stores the ad data and refreshes the views, and refreshView builds an AdDownloadHelper whose
 * DownloadListener rewrites the button text. Taps on the bar or its cover go through AdClickHelper
 * and then to the external listener. bind should come before any tap, since onClick uses
 * adTemplate and downloadHelper.
 */
package com.kwad.sdk.reward.widget.palybar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.base.image.ImageLoader;
import com.kwad.sdk.base.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.download.helper.AdClickHelper;
import com.kwad.sdk.core.download.helper.AdDownloadHelper;
import com.kwad.sdk.core.page.widget.TextProgressBar;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.download.DownloadStatusListener;
import com.kwad.sdk.reward.widget.AppScoreView;
import com.kwad.sdk.utils.DisplayUtil;
import com.kwad.sdk.utils.ResourceUtil;
import com.kwad.sdk.utils.TextSizeUtil;

import org.json.JSONObject;

public class PlayBarAppPortrait extends LinearLayout implements View.OnClickListener {
    /**
     * Notified only from AdClickHelper's onAdClicked callback; may stay null.
     */
    private View.OnClickListener adClickListener;
    private ImageView appIcon;
    private TextView appTitle;
    private TextView appDesc;
    private AppScoreView appScore;
    private TextView downloadCount;
    /**
     * Updated from the nested DownloadListener on every download state change.
     */
    TextProgressBar downloadButton;
    private AdTemplate adTemplate;
    /**
     * Kept so DownloadListener.onIdle can rebuild the idle label.
     */
    AdInfo adInfo;
    private JSONObject adExtras;
    /**
     * Replaced on each bind and passed to AdClickHelper on click; null before the first bind.
     */
    private AdDownloadHelper downloadHelper;

    public PlayBarAppPortrait(Context context) {
        this(context, null);
    }

    public PlayBarAppPortrait(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor lands here. Names are resolved through ResourceUtil at run time, so a
     * missing name or a non-TextProgressBar app_download_btn fails here.
     */
    public PlayBarAppPortrait(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), ResourceUtil.getIdentifier(getContext(), "ksad_video_play_bar_app_portrait", "layout"), this);
        appIcon = findViewById(ResourceUtil.getIdentifier(getContext(), "app_icon", "id"));
        appTitle = findViewById(ResourceUtil.getIdentifier(getContext(), "app_title", "id"));
        appDesc = findViewById(ResourceUtil.getIdentifier(getContext(), "app_desc", "id"));
        appScore = findViewById(ResourceUtil.getIdentifier(getContext(), "app_score", "id"));
        downloadCount = findViewById(ResourceUtil.getIdentifier(getContext(), "app_download_count", "id"));
        downloadButton = (TextProgressBar) findViewById(ResourceUtil.getIdentifier(getContext(), "app_download_btn", "id"));
        downloadButton.setTextDimen(TextSizeUtil.getButtonTextSize(getContext()));
        downloadButton.setTextColor(Color.WHITE);

        View cover = findViewById(ResourceUtil.getIdentifier(getContext(), "download_bar_cover", "id"));
        // The cover and, after bind, the bar itself share one click path.
        cover.setOnClickListener(this);
    }

    /**
     * Safe to call repeatedly; each call redraws and swaps in a fresh download helper.
     */
    public final void bind(AdTemplate adTemplate, AdInfo adInfo, JSONObject adExtras) {
        this.adTemplate = adTemplate;
        this.adInfo = adInfo;
        this.adExtras = adExtras;
        refreshView();
    }

    private void refreshView() {
        // Icon with rounded corners of radius 12
        ImageLoader.loadRoundedImage(appIcon, AdTemplateHelper.getAppIconUrl(adTemplate), 12);
        appTitle.setText(adInfo.adBaseInfo.appName);
        String downloadCountText = adInfo.adBaseInfo.appDownloadCountDesc;
        // Empty or null text counts as missing.
        boolean downloadCountValid = !TextUtils.isEmpty(downloadCountText);
        int score = adInfo.adBaseInfo.appScore;
        // Only scores of 30 and above are shown
        boolean scoreValid = score >= 30;
        // Both present: the count and score are shown together, and the title and score get a 1dp
        // bottom margin, converted to pixels. The other branches never reset these margins, so
        // they stay at 1dp after a later bind that falls into another case.
        if (downloadCountValid && scoreValid) {
            ((LayoutParams) appTitle.getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(getContext(), 1.00f);
            ((LayoutParams) appScore.getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(getContext(), 1.00f);
            downloadCount.setText(downloadCountText);
            downloadCount.setVisibility(View.VISIBLE);
            appScore.setVisibility(View.VISIBLE);
            appScore.setScore(score);
            appDesc.setVisibility(View.GONE);
        } else if (downloadCountValid) {
            downloadCount.setText(downloadCountText);
            downloadCount.setVisibility(View.VISIBLE);
            appScore.setVisibility(View.GONE);
            appDesc.setVisibility(View.GONE);
        } else if (!scoreValid) {
            appDesc.setText(adInfo.adBaseInfo.adDescription);
            downloadCount.setVisibility(View.GONE);
            appScore.setVisibility(View.GONE);
            appDesc.setVisibility(View.VISIBLE);
        } else {
            downloadCount.setVisibility(View.GONE);
            appScore.setScore(score);
            appScore.setVisibility(View.VISIBLE);
            appDesc.setVisibility(View.GONE);
        }

        // Action text from the ad if it is non-empty, otherwise the ksad_download_now string.
        // onIdle uses the same rule.
        if (!TextUtils.isEmpty(adInfo.adBaseInfo.adActionDescription)) {
            downloadButton.setProgressText(adInfo.adBaseInfo.adActionDescription, 0);
        } else {
            downloadButton.setProgressText(ResourceUtil.getString(getContext(), "ksad_download_now"), 0);
        }
        setOnClickListener(this);
        // Each bind creates a new listener that holds this view, so state callbacks redraw this
        // bar.
        downloadHelper = new AdDownloadHelper(adTemplate, adExtras, new DownloadListener(this));
    }

    @Override
    public void onClick(final View v) {
        // The external listener receives the originally clicked view, and only after AdClickHelper
        // confirms the click.
        AdClickHelper.handleClick(v.getContext(), adTemplate, new AdClickHelper.ClickCallback() {
            @Override
            public void onAdClicked() {
                if (adClickListener != null) {
                    adClickListener.onClick(v);
                }
            }
        }, downloadHelper);
    }

    public void setOnAdClickListener(View.OnClickListener l) {
        adClickListener = l;
    }

    /**
     * Turns download states into button text and fill, through an explicit reference to the bar.
     */
    static final class DownloadListener implements DownloadStatusListener {

        final PlayBarAppPortrait playBar;

        DownloadListener(PlayBarAppPortrait portrait) {
            playBar = portrait;
        }

        @Override
        public void onIdle() {
            if (!TextUtils.isEmpty(playBar.adInfo.adBaseInfo.adActionDescription)) {
                playBar.downloadButton.setProgressText(playBar.adInfo.adBaseInfo.adActionDescription, 0);
            } else {
                playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_now"), 0);
            }
        }

        @Override
        public void onProgress(int progress) {
            // For example, progress 75 shows the fixed label plus "75%" and fills the bar to 75.
            playBar.downloadButton.setProgressText("下载中  " + progress + "%", progress);
        }

        @Override
        public void onDownloadFinished() {
            // Finished: install label, fill reset to 0.
            playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_install"), 0);
        }

        @Override
        public void onInstalled() {
            // Installed: open label, fill 0.
            playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_open"), 0);
        }
    }
}
