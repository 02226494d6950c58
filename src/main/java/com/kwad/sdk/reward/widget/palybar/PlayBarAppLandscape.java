/*
 * Renders a horizontal app-ad bar with the app's icon, title, score, download count or
 * description, and a download button whose text follows download progress. The constructor
 * inflates a layout and finds child views by resource name through ResourceUtil. bind stores the
 * ad data and calls refreshView, which fills the views and creates an AdDownloadHelper wired to
 * the nested DownloadListener. Taps on the bar or its cover view go through AdClickHelper with
 * that helper, then reach the external listener. bind should run before any tap, since onClick
 * reads adTemplate and downloadHelper.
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
import com.kwad.sdk.utils.ResourceUtil;
import com.kwad.sdk.utils.TextSizeUtil;

import org.json.JSONObject;

public class PlayBarAppLandscape extends LinearLayout implements View.OnClickListener {
    /**
     * Told of a click only after AdClickHelper reports it through onAdClicked; while null, clicks
     * are still handled but nobody else is notified.
     */
    private View.OnClickListener adClickListener;
    private ImageView appIcon;
    private TextView appTitle;
    private TextView appDesc;
    private AppScoreView appScore;
    private TextView downloadCount;
    /**
     * Read and rewritten by the nested DownloadListener as download state changes.
     */
    TextProgressBar downloadButton;
    private AdTemplate adTemplate;
    /**
     * Set by bind and read by DownloadListener.onIdle to restore the button label.
     */
    AdInfo adInfo;
    private JSONObject adExtras;
    /**
     * Rebuilt on every bind and handed to AdClickHelper on each click; null until the first bind.
     */
    private AdDownloadHelper downloadHelper;

    public PlayBarAppLandscape(Context context) {
        this(context, null);
    }

    public PlayBarAppLandscape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here. The layout and every child id are looked up by name at run
     * time, so each name must exist in the app's resources, and app_download_btn must be a
     * TextProgressBar or the cast throws ClassCastException.
     */
    public PlayBarAppLandscape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), ResourceUtil.getIdentifier(getContext(), "ksad_video_play_bar_app_landscape", "layout"), this);
        appIcon = findViewById(ResourceUtil.getIdentifier(getContext(), "app_icon", "id"));
        appTitle = findViewById(ResourceUtil.getIdentifier(getContext(), "app_title", "id"));
        appDesc = findViewById(ResourceUtil.getIdentifier(getContext(), "app_desc", "id"));
        appScore = findViewById(ResourceUtil.getIdentifier(getContext(), "app_score", "id"));
        downloadCount = findViewById(ResourceUtil.getIdentifier(getContext(), "app_download_count", "id"));
        downloadButton = (TextProgressBar) findViewById(ResourceUtil.getIdentifier(getContext(), "app_download_btn", "id"));
        downloadButton.setTextDimen(TextSizeUtil.getButtonTextSize(getContext()));
        downloadButton.setTextColor(Color.WHITE);

        View cover = findViewById(ResourceUtil.getIdentifier(getContext(), "download_bar_cover", "id"));
        // The cover view sends its taps to this.onClick, the same path the whole bar gets in
        // refreshView.
        cover.setOnClickListener(this);
    }

    /**
     * Can be called again with new data; each call repaints the views and replaces the download
     * helper and its listener.
     */
    public final void bind(final AdTemplate adTemplate, final AdInfo adInfo, JSONObject adExtras) {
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
        int score = adInfo.adBaseInfo.appScore;
        // Only scores of 30 and above are shown
        boolean scoreValid = false;
        // For example, a score of 30 shows the score view and 29 hides it.
        if (score >= 30) {
            scoreValid = true;
        }
        if (scoreValid) {
            appScore.setScore(score);
            appScore.setVisibility(View.VISIBLE);
        } else {
            appScore.setVisibility(View.GONE);
        }
        boolean downloadCountValid = false;
        // Any non-empty text shows the count; null and "" both hide it.
        if (!TextUtils.isEmpty(downloadCountText)) {
            downloadCount.setText(downloadCountText);
            downloadCount.setVisibility(View.VISIBLE);
            downloadCountValid = true;
        } else {
            downloadCount.setVisibility(View.GONE);
        }
        // The description is shown only when neither score nor download count is available
        if (scoreValid || downloadCountValid) {
            appDesc.setVisibility(View.GONE);
        } else {
            // Reached only when the score is below 30 and the count text is empty, so the
            // description takes the place of both. For example, score 10 with no count text.
            appDesc.setText(adInfo.adBaseInfo.adDescription);
            appScore.setVisibility(View.GONE);
            downloadCount.setVisibility(View.GONE);
            appDesc.setVisibility(View.VISIBLE);
        }
        // Same label rule as DownloadListener.onIdle: the ad's own action text, or the
        // ksad_download_now string when that text is empty. Progress starts at 0.
        if (!TextUtils.isEmpty(adInfo.adBaseInfo.adActionDescription)) {
            downloadButton.setProgressText(adInfo.adBaseInfo.adActionDescription, 0);
        } else {
            downloadButton.setProgressText(ResourceUtil.getString(getContext(), "ksad_download_now"), 0);
        }
        setOnClickListener(this);
        // The listener holds a reference to this view, so the helper's state callbacks redraw this
        // bar's button.
        downloadHelper = new AdDownloadHelper(adTemplate, adExtras, new DownloadListener(this));
    }


    @Override
    public void onClick(final View v) {
        // The clicked view (the bar or its cover) is passed on unchanged to the external listener,
        // and only once AdClickHelper calls back.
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
     * Maps each download state to a button label and a fill level. Static, with an explicit
     * reference to the bar it updates.
     */
    static final class DownloadListener implements DownloadStatusListener {

        final PlayBarAppLandscape playBar;

        DownloadListener(PlayBarAppLandscape landscape) {
            playBar = landscape;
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
            // The fill follows the reported value. For example, 42 gives the fixed label plus
            // "42%" and a fill of 42.
            playBar.downloadButton.setProgressText("下载中  " + progress + "%", progress);
        }

        @Override
        public void onDownloadFinished() {
            // When the download finishes, the label becomes the install string and the fill goes
            // back to 0.
            playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_install"), 0);
        }

        @Override
        public void onInstalled() {
            // After installation, the label becomes the open string.
            playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_open"), 0);
        }
    }
}
