package com.baidu.gamebooster.boosterui.api.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.cloudgame.boosterui.R;

public class WebFragmentImpl implements IFragment {
    private Fragment fragment;
    TextView titleTv;
    WebView agentWeb;
    View mRootView;
    @Override
    public void onInit(@NonNull Fragment fragment) {
        this.fragment=fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        initViews();
        return mRootView;
    }
    protected int attachLayoutRes(){
        return R.layout.layout_web;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        titleTv= mRootView.findViewById(R.id.title);
        // Both values are read from the activity's launching intent under the keys url and title;
        // a missing extra gives null.
        String  url = fragment.getActivity().getIntent().getStringExtra("url");
        String  title= fragment.getActivity().getIntent().getStringExtra("title");
        titleTv.setText(title);
        agentWeb = mRootView.findViewById(R.id.boost_web_view);
        agentWeb.getSettings().setJavaScriptEnabled(true);
        agentWeb.loadUrl(url);
        mRootView.findViewById(R.id.boost_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back presses go to the activity rather than to the WebView's own history.
                fragment.getActivity().onBackPressed();
            }
        });
        agentWeb.setWebViewClient(new CustomWebViewClient());
    }
    class CustomWebViewClient extends WebViewClient {

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if(url.startsWith("http://localhost")){
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                WebResourceResponse webResourceResponse = null;
                try {
                    webResourceResponse = new WebResourceResponse(mimeTypeFromExtension, "utf-8",
                            fragment.getContext().getAssets().open("exit.html"));
                } catch (Exception e) {
                    // If the asset cannot be opened, null is returned and the WebView loads the
                    // request as if it had not been intercepted.
                    e.printStackTrace();
                }
                return webResourceResponse;
            }
            return super.shouldInterceptRequest(view, request);

        }
    }
}
