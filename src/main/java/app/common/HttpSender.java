package app.common;

import android.content.Context;

import app.download.DownloadDispatcher;

import java.util.Map;

/**
 * Posts a body with the download library and waits for the answer.
 */
public class HttpSender {

    /**
     * Posts body to url, with params (already encoded) added to its query.
     *
     * @return whether the server took it (200)
     */
    public boolean send(Context context, String url, byte[] body, Map<String, String> params,
                        String userAgent, int tag) {
        StringBuilder target = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                target.append(target.indexOf("?") < 0 ? '?' : '&')
                        .append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        int code = DownloadDispatcher.getInstance().postAndWait(context, tag, target.toString(), body,
                null, userAgent);
        return code == 200;
    }
}
