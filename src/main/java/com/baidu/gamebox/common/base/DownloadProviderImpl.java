/*
 * Supplies the download layer with a URL processor and a fixed content-provider authority string.
 * The processor passes each URL, the URL-encoded device CUID as a cuid parameter, and
 * ServerConfig's sign key and secret to UrlUtils.buildUrl.
 */
package com.baidu.gamebox.common.base;

import android.content.Context;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.daldato.download.api.DownloadProvider;
import com.daldato.download.api.UrlProcessor;
import com.daldato.optimizer.utils.UrlUtils;

import java.io.IOException;
import java.net.URLEncoder;

public class DownloadProviderImpl extends DownloadProvider {

    @Override
    public UrlProcessor getUrlProcessor() {
        // A new processor object is created on every call; it keeps no state of its own.
        return new UrlProcessor() {
            @Override
            public String process(Context context, String url) {
                try {
                    // The one-argument URLEncoder.encode uses the platform default charset. If
                    // buildUrl throws IOException, url still holds the caller's value and is
                    // returned as it came in.
                    url = UrlUtils.buildUrl(context, url, "cuid=" + URLEncoder.encode(DeviceUtils.getCUID()),
                            ServerConfig.SIGN_KEY, ServerConfig.SIGN_SECRET);
                } catch (IOException e) {
                }
                return url;
            }
        };
    }

    @Override
    public String getAuthority() {
        return "com.baidu.yunapp.apkdownloader.provider";
    }

}
