/*
 * Hosts one web fragment and serves as its native side. It reads the launch extras, starts the
 * fragment with the URL, and passes camera, gallery, payment and other activity results back into
 * the page by loading javascript: URLs. Resource setup is gated by three AtomicBoolean flags:
 * version checked, resources loaded, and a one-second countdown finished. checkInitComplete runs
 * app init and tells the fragment that init ended only once all three are true. The flow starts
 * when storage permission is reported granted, which launches the presenter's version check and
 * the countdown. Back presses go through the page's own script hooks or WebView history, depending
 * on the current URL.
 */
package com.brivitor.sdk.webview.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.activity.BaseMvpActivity;
import com.brivitor.sdk.base.utils.ActivityUtil;
import com.brivitor.sdk.base.widget.ScreenUtil;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.ResFileBean;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.basic.dialog.FullScreenImageDialog;
import com.brivitor.sdk.basic.helper.AppInitHelper;
import com.brivitor.sdk.basic.helper.CacheDirHelper;
import com.brivitor.sdk.basic.helper.PermissionHelper2;
import com.brivitor.sdk.basic.helper.ResFileHelper;
import com.brivitor.sdk.basic.helper.pay.apay.biz.PayHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.sys.KeyBoardHelper;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.webview.presenter.WebResPresenter;
import com.brivitor.sdk.webview.presenter.impl.WebResPresenterImpl;
import com.brivitor.sdk.webview.view.WebViewCallback;
import com.brivitor.sdk.webview.view.impl.WebRfFragment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * <p>
 * 新的webview页面
 */
public class WebActivity extends BaseMvpActivity<WebResPresenter>
        implements ResFileHelper.ResFileListener,
        PayHelper.PayResultListener,
        WebViewCallback {

    /**
     * Set only in onCreate, when a type extra and a non-empty URL are present; it can stay null,
     * so every relay into the page null-checks it.
     */
    public WebRfFragment webFragment;

    /**
     * Intent extra keys read in onCreate. "tag" gives the toolbar title. "type" must be non-null
     * or the activity finishes. "url" is the page to load. "titleState" (default true) hides the
     * toolbar when false.
     */
    public final static String COMMON_WEB_TAG = "tag";
    public final static String COMMON_WEB_TYPE = "type";
    public final static String COMMON_WEB_URL = "url";
    public final static String COMMON_WEB_TITLE_STATE = "titleState";

    /**
     * Picker dialog built by showSelectDialog; kept so the click handlers can dismiss it, and so
     * showSelectDialog and showImageDialog can skip while it is showing.
     */
    public Dialog selectDialog;

    /**
     * Output file for a camera capture; set by openCamera and read back when request 122 returns
     * OK, so it must keep its value until that result arrives.
     */
    public File imageFile;
    /**
     * Launch URL from the intent; onBackPressed compares its scheme and host against the page
     * currently shown.
     */
    public String url;
    /**
     * 数据资源的检测与初始化
     */
    public ResFileHelper resFileHelper;
    /**
     * Three gates checked together by checkInitComplete; each starts false in the constructor, and
     * init completes only after all three have been set true.
     */
    public AtomicBoolean resVersionChecked;
    public AtomicBoolean resLoaded;
    public AtomicBoolean countDownFinished;
    /**
     * One-second timer from countDown; held so a restart or onDestroy can cancel it.
     */
    public CountDownTimer countDownTimer;

    /**
     * Stored through setBackKeyState and returned through getmBackKeyState; starts as GO_FINISH.
     */
    public int backKeyState = GO_FINISH;

    /**
     * While this equals GO_BACK (the default), onBackPressed falls straight through to the default
     * back handling; any other value set through setFinishBackKeyState enables the page-aware
     * path.
     */
    public int finishBackKeyState = GO_BACK;

    /**
     * Created in init with this activity as listener, so its results arrive in onPaySuccess and
     * onPayFault; null until init runs.
     */
    public PayHelper payHelper;

    /**
     * Replaced with a new dialog on every showImageDialog call.
     */
    public FullScreenImageDialog imageDialog;

    /**
     * Values for backKeyState and finishBackKeyState.
     */
    public final static int GO_FINISH = 0;
    public final static int GO_BACK = 1;
    public KeyBoardHelper keyBoardHelper;
    /**
     * Handed to keyBoardHelper in onCreate, which reports keyboard pop and close with the keyboard
     * height in pixels.
     */
    public KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener =
            new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
                @Override
                public void onKeyBoardPop(int keyboardHeight) {
                    A.V(-13869, this, keyboardHeight);
                }

                @Override
                public void onKeyBoardClose(int oldKeyboardHeight) {
                    A.V(-13870, this, oldKeyboardHeight);
                }
            };

    /**
     * Builds the helper and the three flags before onCreate, so the permission and presenter
     * callbacks can use them without null checks; resFileHelper receives this activity in both
     * arguments.
     */
    public WebActivity() {
        resFileHelper = new ResFileHelper(this, this);
        resVersionChecked = new AtomicBoolean(false);
        resLoaded = new AtomicBoolean(false);
        countDownFinished = new AtomicBoolean(false);
    }

    @Override
    public WebResPresenter initPresenter() {
        return new WebResPresenterImpl();
    }

    public PayHelper getPayHelper() {
        return payHelper;
    }

    public String getUrl() {
        return url;
    }

    public void setBackKeyState(int state) {
        this.backKeyState = state;
    }

    public int getmBackKeyState() {
        return backKeyState;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.basic_activity_new_layout;
    }

    /**
     * Only requests the camera permission; the capture itself starts in permissionGranted when
     * CAMERA comes back granted.
     */
    private void startResCheck() {
        if (resFileHelper != null) {
            resFileHelper.checkCameraPermission();
        }
    }

    /**
     * 初始化前一些操作
     */
    public void init() {
        // Storage permission is checked first because its grant, in permissionGranted, starts the
        // resource version check and the countdown.
        resFileHelper.checkStoragePermission();
        payHelper = new PayHelper(this, this);
    }

    /**
     * 点击图库图片的回调
     *
     * @param view
     */
    private void onAlbumClick(View view) {
        // Ignores a second tap that comes too soon, so one tap does not launch two pickers.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        selectDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK);
        //如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型" 所有类型则写 "image/*"
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 0X79 equals CAMERA_PICK_PHOTO_RESULT, so the picked image is handled by that case in
        // onActivityResult.
        this.startActivityForResult(intent, 0X79);
    }

    /**
     * 点击拍照图片的回调
     *
     * @param view
     */
    private void onPhotoClick(View view) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        selectDialog.dismiss();
        // Routes through the camera permission request instead of opening the camera directly.
        startResCheck();
    }

    /**
     * 展示选择图片对话框
     */
    public void showSelectDialog() {
        // Returns early while a picker is already showing; otherwise a fresh dialog is inflated
        // each time.
        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }
        selectDialog = new Dialog(this, R.style.PhotoPickerDialog);
        View view = getLayoutInflater().inflate(R.layout.photo_dialog_picture, null);
        final TextView photoTv = view.findViewById(R.id.photo_tv);
        final TextView albumTv = view.findViewById(R.id.photo_album_tv);
        final TextView cancelTv = view.findViewById(R.id.cancel_tv);

        selectDialog.setContentView(view);
        // Listeners are attached after show; each handler dismisses this same dialog.
        selectDialog.show();
        /**
         * 打开照相机
         */
        photoTv.setOnClickListener(v -> onPhotoClick(v));
        /**
         * 打开图库
         */
        albumTv.setOnClickListener(v -> onAlbumClick(v));
        /**
         * 取消
         */
        cancelTv.setOnClickListener(v -> onCancelClick(v));
    }

    /*用来标识请求gallery的activity*/
    private static final int CAMERA_PICK_PHOTO_RESULT = 0X79;

    /**
     * 点击取消按钮的回调函数
     *
     * @param view
     */
    private void onCancelClick(View view) {
        selectDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pickPhotoPath;
        Rlog.d("webActivity", "requestCode:" + requestCode + "  resultCode:" + resultCode);
        Rlog.d("WebView", "on Activity Result data is " + (data == null ? ""
                : (data.getStringExtra("extra_oauth_result_json") == null ? "null" : "[redacted]")));
        // Only RESULT_OK results are handled. Each case returns early when its input is missing,
        // and otherwise pushes the outcome into the web page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 122 comes from openCamera; the camera wrote into imageFile, so that
                // file's path is sent instead of anything taken from data.
                case 122:
                    if (imageFile == null) {
                        return;
                    }
                    pickPhotoPath = imageFile.getAbsolutePath();
                    if (webFragment != null) {
                        webFragment.requestPickImagePath(pickPhotoPath);
                    }
                    break;
                // A gallery pick arrives as a URI in data, which getImagePath turns into a file
                // path, possibly null.
                case CAMERA_PICK_PHOTO_RESULT:
                    if (data == null) {
                        return;
                    }
                    pickPhotoPath = getImagePath(data.getData());
                    if (webFragment != null) {
                        webFragment.requestPickImagePath(pickPhotoPath);
                    }
                    break;

                // Reads the "json" extra and hands it to the page's resolveAuthResult. A missing
                // extra becomes the text "null" through String.valueOf before quoting.
                case 3328:
                    Rlog.d("RfSdk", "百度账号授权回调回来啦！");
                    if (data == null) {
                        return;
                    }
                    if (webFragment != null) {
                        WebView webView = webFragment.getWebView();
                        String json = data.getStringExtra("json");
                        Rlog.d("RfSdk", "sdk_baidu_auth:" + (json == null ? "null" : "[redacted]"));
                        if (webView != null) {
                            // the result is passed as an escaped JS string literal
                            String js = "javascript:resolveAuthResult( " + JSONObject.quote(String.valueOf(json)) + " )";
                            webView.loadUrl(js);
                            Rlog.d("RfSdk", "已经调了 javascript:resolveAuthResult([redacted])");
                        }
                    }
                    break;

                // Only a result whose intent action is play_action_custom_service triggers the
                // page's custom2Chat script; other actions do nothing.
                case 9999:
                    if (data == null) {
                        return;
                    }
                    if ("play_action_custom_service".equals(data.getAction())) {
                        if (webFragment != null) {
                            WebView webView = webFragment.getWebView();
                            if (webView != null) {
                                String js = "javascript:custom2Chat()";
                                webView.loadUrl(js);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取图片的真实路径
     *
     * @param uri
     * @return String
     */
    private String getImagePath(Uri uri) {
        // No scheme or a file scheme uses the URI path directly. A content URI queries the
        // MediaStore DATA column and takes the first row. Any other scheme, a null or empty
        // cursor, or an absent column yields null.
        String path = null;
        if (null == uri) {
            Rlog.e("getImagePath", "uri return null");
            return null;
        }

        Rlog.e("getImagePath", uri.toString());

        final String scheme = uri.getScheme();

        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (null != cursor) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the column is absent, so both the index and
                    // moveToFirst are checked before reading.
                    if (index >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(index);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading throws.
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * 调用相机功能
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The file name uses the current millisecond time, so each capture gets a new file in
            // the cache dir.
            imageFile = new File(CacheDirHelper.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the File throws, imageFile keeps its earlier value; the capture is skipped
        // only when it is still null.
        if (imageFile == null) {
            return;
        }
        // 判断版本是否在7.0以上
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".RFFileProvider", imageFile);
        } else {
            fileUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 122 matches the case in onActivityResult that reads imageFile.
        startActivityForResult(intent, 122);
    }

    /**
     * 数据资源加载完成的回调进行检查是否可以跳转成功
     */
    public void loadResFileSuccess(ResFileBean bean) {
        Rlog.d("RfSdk", "loadResFileSuccess");
        // Stores the downloaded version and md5, so checkResVersionSuccess can compare against the
        // stored version next time; then sets both resource flags.
        SharedPrefsHelper.put(mContext, "res_file_version", bean.getVersion());
        SharedPrefsHelper.put(mContext, "res_file_md5", bean.getFileMd5());
        resVersionChecked.set(true);
        resLoaded.set(true);
        checkInitComplete();
    }

    public void loadResFileFault(ResFileBean bean) {
        // Only reports the fault to the fragment; the flags stay as they were, so init does not
        // complete on this path.
        Rlog.d("RfSdk", "loadResFileFault");
        if (webFragment != null) {
            webFragment.sendInitFault();
        }
    }

    public void checkResVersionSuccess(ResFileBean bean, boolean needShowProgress) {
        Rlog.d("RfSdk", "checkResVersionSuccess");
        resVersionChecked.set(true);
        // The stored version defaults to an empty string when none is saved. Stored "3" against
        // bean "4" downloads the zip, and resLoaded stays false until loadResFileSuccess. Equal
        // versions or a null bean mark loading done at once.
        String version = (String) SharedPrefsHelper.get(
                SingletonHolder.APPLICATION, "res_file_version", "");
        if (bean != null && !TextUtils.equals(version, bean.getVersion())) {
            // Progress is shown only when the caller asked for it.
            if (needShowProgress && webFragment != null) {
                webFragment.sendInitStart();
            }
            PermissionHelper2.prepareResDir(mContext);
            mPresenter.downloadResZip(bean);
        } else {
            resLoaded.set(true);
            checkInitComplete();
        }
    }

    public void checkResVersionFault(boolean needShowProgress) {
        Rlog.d("RfSdk", "checkResVersionFault");
        // With needShowProgress false, a failed check is reported as an init fault. With it true,
        // both flags are set and init goes on with whatever resources already exist.
        if (!needShowProgress) {
            if (webFragment != null) {
                webFragment.sendInitFault();
            }
        } else {
            resVersionChecked.set(true);
            resLoaded.set(true);
            checkInitComplete();
        }
    }

    private void checkInitComplete() {
        // Called from every path that sets a flag, so the last one to arrive triggers completion.
        // It does nothing once the activity is no longer alive.
        if (!LifeCycleChecker.isActivitySurvival(this)) return;

        if (resVersionChecked.get() &&
                resLoaded.get() &&
                countDownFinished.get()) {
            AppInitHelper.getInstance().init(mContext);
            if (webFragment != null) {
                webFragment.sendInitEnd();
            }
        }
    }

    @Override
    public void permissionRefuse(String permission) {
        if (!LifeCycleChecker.isActivitySurvival(this)) return;
        // A storage refusal closes the activity; other refusals, camera included, leave it open.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    @Override
    public void permissionGranted(String permission) {
        if (!LifeCycleChecker.isActivitySurvival(this)) return;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Rlog.d("RfSdk", "permissionGranted");
            boolean resFileExisted = true;
            // A missing resource file or directory means the page should show progress, so
            // sendInitStart goes out and the presenter is told the files are absent.
            if (!PermissionHelper2.isResFileExisted(SingletonHolder.APPLICATION) ||
                    !PermissionHelper2.isResDirExisted(SingletonHolder.APPLICATION)) {
                resFileExisted = false;
                if (webFragment != null) {
                    webFragment.sendInitStart();
                }
            }
            if (mPresenter != null) {
                mPresenter.checkResVersion(resFileExisted);
            }
            // Runs beside the version check, so init end is reported no sooner than one second
            // after the grant.
            countDown();
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    private void countDown() {
        // Cancels any earlier timer and clears the flag, so a second grant waits a full second
        // again.
        cancelCountDown();
        countDownFinished.set(false);
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            private void runCheckInitComplete() {
                checkInitComplete();
            }

            @Override
            public void onFinish() {
                countDownFinished.set(true);
                // checkInitComplete touches the fragment, so the call is posted to the UI thread.
                runOnUiThread(() -> runCheckInitComplete());
            }
        }.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void releaseWebView(WebView webView) {
        Rlog.d("webActivity_back", "releaseWebView");
        if (webView == null) {
            Rlog.d("webActivity_back", "releaseWebView webView == null");
            return;
        }
        ViewParent parent = webView.getParent();

        // WebView.destroy expects the view to be out of the hierarchy, so it is detached before
        // any teardown.
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        // JavaScript is disabled and a blank page loaded (clearView on API 17 and below) so the
        // page stops running before history, cache and child views are cleared.
        webView.getSettings().setJavaScriptEnabled(false);
        Rlog.d("webActivity_back", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        // false clears only the in-memory cache and keeps disk files.
        webView.clearCache(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Rlog.d("RfSdk", "" + ScreenUtil.getNavigationBarHeight(this));
        Rlog.d("RfSdk", "" + ScreenUtil.getScreenHeight(this));
        // Only on API 19, the fragment container gets a bottom margin of navigation bar height
        // minus status bar height; for example, 126 px and 72 px give 54 px.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.fragmentContainer);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtil.getNavigationBarHeight(this) - DisplayUtil.getStatusBarHeight(this);
            view.setLayoutParams(layoutParams);
        }

        ActivityUtil.setupWindow(this);

        // Paired with onDestory in onDestroy, so the helper's listening stops with the activity.
        keyBoardHelper = new KeyBoardHelper(this);
        keyBoardHelper.onCreate();
        keyBoardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);

        // Defaults to true, so the toolbar shows unless the caller passes false.
        boolean showLoginTitle = getIntent().getBooleanExtra(COMMON_WEB_TITLE_STATE, true);
        String type = getIntent().getStringExtra(COMMON_WEB_TYPE);
        String title = getIntent().getStringExtra(COMMON_WEB_TAG);
        url = getIntent().getStringExtra(COMMON_WEB_URL);
        if (!showLoginTitle) {
            RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.toolbar);
            relativeLayout.setVisibility(View.GONE);
        }
        // A missing type closes the activity. An empty URL only shows a toast and leaves the
        // activity open with no fragment, so webFragment stays null.
        if (type == null) {
            this.finish();
        } else {
            if (title != null) {
                this.setUpToolBar(R.id.title, title);
            }
            String mUrl = url;
            if (TextUtils.isEmpty(mUrl)) {
                ToastHelper.show("非法链接");
                return;
            }

            Rlog.d("webUrl", "mUrl:" + mUrl);
            webFragment = WebRfFragment.newInstance(mUrl, true);
            this.setUpFragment(webFragment);
            // The toolbar back button starts hidden; the page can reveal it through
            // setBackVisible.
            setBackVisible(false);
        }
    }

    public void setupTitle(String title) {
        this.setUpToolBar(R.id.title, title);
    }

    /**
     * Reverses the hiding applied in onCreate when titleState is false.
     */
    public void showTitleToolBar() {
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.toolbar);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    public void hideTitleToolBar() {
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.toolbar);
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // The WebView is released only while the fragment still reports alive. The timer is
        // cancelled so its onFinish cannot fire after destruction.
        super.onDestroy();
        if (keyBoardHelper != null) {
            keyBoardHelper.onDestory();
        }
        if (LifeCycleChecker.isFragmentSurvival(webFragment)) {

            WebView webView = webFragment.getWebView();
            if (webView != null) {
                releaseWebView(webView);
            }
        }
        resFileHelper.onDestroy();
        cancelCountDown();
    }

    /**
     * 给前端提供一个点击后退的方法
     */
    @Override
    public void onBackPressed() {
        // Falls back to default handling when there is no live fragment, no WebView, no launch
        // URL, or finishBackKeyState is GO_BACK.
        if (!LifeCycleChecker.isFragmentSurvival(webFragment)) {
            super.onBackPressed();
            return;
        }
        WebView webView = webFragment.getWebView();
        if (webView == null) {
            super.onBackPressed();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            super.onBackPressed();
            return;
        }

        if (finishBackKeyState == GO_BACK) {
            super.onBackPressed();
            return;
        }

        String curUrl = webView.getUrl(); //get current url
        Uri firstUri = Uri.parse(url);    //get first url

        if (firstUri != null && !TextUtils.isEmpty(curUrl)) //如果第一次url和当前url不为空
        {
            String prefixUrl = String.format("%s://%s", firstUri.getScheme(), firstUri.getHost());
            if (curUrl.startsWith(prefixUrl)) {
                // On a page whose URL contains /pay, history is scanned for a specific payment
                // host. If it is found, history and cache (disk included) are cleared and backHome
                // runs instead of pageBack.
                if (curUrl.contains("/pay")) {
                    WebBackForwardList list = webView.copyBackForwardList();
                    boolean needRemove = false;
                    for (int i = 0; i < list.getSize(); i++) {
                        WebHistoryItem item = list.getItemAtIndex(i);
                        if (item != null) {
                            Rlog.d("pageBack", item.getUrl());

                            if (item.getUrl().contains("wx.tenpay.com")) {
                                needRemove = true;
                                webView.clearHistory();
                                webView.clearCache(true);
                            }
                        }
                    }

                    if (needRemove) {
                        String js = "javascript:backHome()";
                        webView.loadUrl(js);
                        return;
                    }
                }

                String js = "javascript:pageBack()";
                webView.loadUrl(js);
            } else {
                // Off-site pages: the bundled error page closes the screen; otherwise WebView
                // history steps back, or the screen closes when there is no history.
                if (!TextUtils.isEmpty(curUrl) && curUrl.equals("file:///android_asset/rf_no_data/web_error.html")) {
                    super.onBackPressed();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        } else if (!TextUtils.isEmpty(curUrl) && curUrl.equals("file:///android_asset/rf_no_data/web_error.html")) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPayFault(JSONObject object) {
        // Sends getPayResult(payModeCode, paymentId), the same call as onPaySuccess, so the page
        // gets no success flag from it. optString gives an empty string for a missing key.
        try {
            String paymentId = object.optString("paymentId");
            String payModeCode = object.optString("payModeCode");
            Rlog.d("payInfo", paymentId + "   " + payModeCode);
            if (webFragment != null && webFragment.getWebView() != null) {
                String js = "javascript:getPayResult(" + JSONObject.quote(payModeCode) + "," + JSONObject.quote(paymentId) + ")";
                webFragment.getWebView().loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaySuccess(JSONObject object) {
        // Identical to onPayFault; both values are quoted as JS string literals.
        try {
            String paymentId = object.optString("paymentId");
            String payModeCode = object.optString("payModeCode");
            Rlog.d("payInfo", paymentId + "   " + payModeCode);
            if (webFragment != null && webFragment.getWebView() != null) {
                String js = "javascript:getPayResult(" + JSONObject.quote(payModeCode) + "," + JSONObject.quote(paymentId) + ")";
                webFragment.getWebView().loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackVisible(boolean visible) {
        View back = findViewById(R.id.back);
        if (back == null) {
            return;
        }
        // Hiding uses INVISIBLE rather than GONE, so the button keeps its toolbar space;
        // visibility changes only when it differs from the request.
        if (back.getVisibility() == View.VISIBLE && !visible) {
            back.setVisibility(View.INVISIBLE);
        } else if (back.getVisibility() != View.VISIBLE && visible) {
            back.setVisibility(View.VISIBLE);
        }
    }

    public void setFinishBackKeyState(int state) {
        this.finishBackKeyState = state;
    }

    public void showImageDialog(String url) {
        // Skips on an empty URL or while the picker dialog is showing; otherwise a new dialog
        // opens with the URL packed by getArgumentsBundle.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }
        imageDialog = new FullScreenImageDialog();
        openDialog(imageDialog, imageDialog.getArgumentsBundle(url));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes so the fragment can react while the window gains or loses focus.
        if (webFragment != null) {
            webFragment.windowFocusChanged(hasFocus);
        }
        Rlog.d("Web", "WebActivity onWindowFocusChanged " + hasFocus);
    }
}
