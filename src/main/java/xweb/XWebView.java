package xweb;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * Base of the app's web views, on the X5 web view (which falls back to the system one when its
 * own core is not installed).
 */
public class XWebView extends WebView {

    public XWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
}
