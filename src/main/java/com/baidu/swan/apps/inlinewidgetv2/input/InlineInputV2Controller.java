/*
 * Coordinates keyboards for an inline input widget on a mini-program page through one shared
 * instance. setComponentInfo stores the input's position, type, options and listener, and the
 * system keyboard callbacks read those fields later. Text inputs use the system soft keyboard:
 * when it shows, the current page fragment's web view container is scrolled up so the input stays
 * above it, and the scroll is reset to 0 when it hides. Idcard and digit inputs get a custom popup
 * keyboard, and the system keyboard is dismissed for them. Keyboard and scroll work is posted to a
 * main-looper Handler so it runs on the UI thread.
 */
package com.baidu.swan.apps.inlinewidgetv2.input;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.baidu.swan.apps.adaptation.webview.ISwanAppWebView;
import com.baidu.swan.apps.core.fragment.SwanAppBaseFragment;
import com.baidu.swan.apps.core.fragment.SwanAppFragment;
import com.baidu.swan.apps.embed.page.ISwanPageManager;
import com.baidu.swan.apps.inlinewidget.input.keyboard.InlineKeyboardPopupWindow;
import com.baidu.swan.apps.ioc.SwanAppRuntime;
import com.baidu.swan.apps.lifecycle.SwanAppController;
import com.baidu.swan.apps.runtime.Swan;
import com.baidu.swan.apps.runtime.SwanApp;
import com.baidu.swan.apps.runtime.SwanWrapper;
import com.baidu.swan.apps.textarea.OnSoftGlobalLayoutChangeListener;
import com.baidu.swan.apps.textarea.SoftKeyboardHelper;
import com.baidu.swan.apps.util.SwanAppUIUtils;
import com.baidu.webkit.sdk.WebView;

/**
 * 响应小程序textarea组件
 */
public class InlineInputV2Controller {

    /**
     * Confirm bar height in dp, turned into pixels with dp2px and added to the scroll so the bar
     * above the keyboard does not cover the input.
     */
    public static final int DEFAULT_HEIGHT_CONFIRM_BAR = 38;
    /**
     * Only this type is handled by the system keyboard; any other type makes the layout listener
     * hide the system keyboard.
     */
    public static final String KEYBOARD_TYPE_TEXT = "text";
    /**
     * Mapped to custom keyboard type 1 in postShowCustomKeyboard; digit maps to 2, and anything
     * else maps to 0.
     */
    public static final String KEYBOARD_TYPE_IDCARD = "idcard";
    public static final String KEYBOARD_TYPE_DIGIT = "digit";

    public static final int DEF_HEIGHT = 0;
    public static final boolean DEBUG = SwanAppRuntime.getConfigRuntime().isDebug();
    public static final String TAG = "InlineInputV2Controller";


    /**
     * Read at callback time by the layout listener to decide between reacting to the system
     * keyboard and dismissing it.
     */
    public String mInputType = KEYBOARD_TYPE_TEXT;
    /**
     * Bound to the main looper, so runnables posted from any thread touch views on the UI thread.
     */
    public Handler mKeyboardHandler = new Handler(SwanAppRuntime.getAppContext().getMainLooper());
    /**
     * The custom popup currently held, or null when none is shown; showCustomKeyboard dismisses
     * any previous popup first, so at most one is referenced.
     */
    public InlineKeyboardPopupWindow mKeyboardWindow;

    public ISystemKeyboardListener mSystemKeyboardListener;
    /**
     * Set to true when the system keyboard shows and false when it hides, only while mInputType is
     * text.
     */
    public boolean mHasShowSystemKeyboard;
    public int mSystemKeyboardHeight;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    public volatile static InlineInputV2Controller sInstance;

    /**
     * The fields from here to mCursorSpacing are copied by setComponentInfo and read in
     * keyBoardShow and scrollUpWhenKeyboardShow.
     */
    public boolean mAdjustPosition;
    public boolean mShowConfirmBar;
    public int mTop;
    public int mInputHeight;
    public int mCursorSpacing;


    /**
     * Created lazily once and reused by later startSystemKeyboardListen calls.
     */
    public OnSoftGlobalLayoutChangeListener mSoftGlobalLayoutChangeListener;

    /**
     * 获取InlineInputController实例
     */
    public static InlineInputV2Controller getInstance() {
        // Double-checked locking: the outer check skips the lock once created, and the inner check
        // stops two racing threads from each building an instance.
        if (sInstance == null) {
            synchronized (InlineInputV2Controller.class) {
                if (sInstance == null) {
                    sInstance = new InlineInputV2Controller();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置输入框在屏幕中的位置信息
     *
     * @param inputTop             输入框距离屏幕顶端的距离
     * @param inputHeight          输入框高度
     * @param cursorSpacing        视口（光标）距离
     * @param inputType            当前输入框的类型
     * @param listener             键盘事件监听器
     * @param adjustPosition       键盘弹起时是否上推页面
     * @param showConfirmBar       是否显示完成栏
     */

    public void setComponentInfo(int inputTop, int inputHeight, int cursorSpacing, String inputType, ISystemKeyboardListener listener, boolean adjustPosition, boolean showConfirmBar) {
        // Overwrites the previous input's values; because the controller is shared, the last
        // caller's settings drive all later keyboard callbacks.
        mTop = inputTop;
        mInputHeight = inputHeight;
        mCursorSpacing = cursorSpacing;
        mInputType = inputType;
        mSystemKeyboardListener = listener;
        mAdjustPosition = adjustPosition;
        mShowConfirmBar = showConfirmBar;
    }

    /**
     * 调出自定义键盘
     *
     * @param keyboardType    键盘类型 ： text/数字/身份证
     * @param keyboardListener 传递给自定义键盘的回调接口
     */
    public void postShowCustomKeyboard(String keyboardType, final InlineKeyboardPopupWindow.IKeyboardListener keyboardListener) {
        // 自定义键盘类型：0 普通，1 身份证，2 数字
        final int finalType;
        // A String switch, so a null keyboardType throws NullPointerException here, before
        // anything is posted.
        switch (keyboardType) {
            case KEYBOARD_TYPE_IDCARD:
                finalType = 1;
                break;
            case KEYBOARD_TYPE_DIGIT:
                finalType = 2;
                break;
            default:
                finalType = 0;
                break;
        }
        Runnable showKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                // The popup is shown first; hideSoftInputFromWindow posts another runnable, so the
                // system keyboard is dismissed on a later turn of the looper.
                showCustomKeyboard(finalType, keyboardListener);
                hideSoftInputFromWindow();
            }
        };
        mKeyboardHandler.post(showKeyboardRunnable);
    }

    /**
     * 隐藏自定义键盘
     */
    public void postHideCustomKeyboard() {
        Runnable hideKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                hideCustomKeyboard();
            }
        };
        mKeyboardHandler.post(hideKeyboardRunnable);
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSoftInputFromWindow() {
        // Without a matching page fragment nothing is posted and the system keyboard stays as it
        // is.
        final SwanAppFragment fragment = getCurrentFragment();
        if (fragment != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The web view is looked up when the runnable runs, not when it is posted.
                    WebView webView = (WebView) fragment.getCurrentWebViewManager()
                            .getWebView().getCurrentWebView();
                    InputMethodManager manager = (InputMethodManager) webView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
            };

            // Rebuilds the main-looper handler if the public field has been cleared.
            if (mKeyboardHandler == null) {
                mKeyboardHandler = new Handler(SwanAppRuntime.getAppContext().getMainLooper());
            }
            mKeyboardHandler.post(runnable);
        }
    }

    /**
     * 开始监听系统键盘
     */
    public void startSystemKeyboardListen() {
        if (mSoftGlobalLayoutChangeListener == null) {
            // The anonymous listener reads the controller's fields on each callback, so later
            // setComponentInfo calls take effect without rebuilding it.
            mSoftGlobalLayoutChangeListener = new OnSoftGlobalLayoutChangeListener() {
                @Override
                public void keyBoardShow(String tag, int height) {
                    if (TextUtils.equals(mInputType, KEYBOARD_TYPE_TEXT)) {
                        mHasShowSystemKeyboard = true;
                        // Stored before the scroll is posted, and kept for
                        // getSystemKeyboardHeight.
                        mSystemKeyboardHeight = height;
                        if (mAdjustPosition) {
                            postScrollUpWhenKeyboardShow(mTop, mInputHeight, mSystemKeyboardHeight, mCursorSpacing);
                        }
                        if (mSystemKeyboardListener != null) {
                            mSystemKeyboardListener.onKeyboardShow(mSystemKeyboardHeight);
                        }
                    } else hideSoftInputFromWindow();
                }

                @Override
                public void keyBoardHide(String tag, int height) {
                    // Hide events for non-text inputs are ignored, which leaves the custom
                    // keyboard and scroll state untouched.
                    if (TextUtils.equals(mInputType, KEYBOARD_TYPE_TEXT)) {
                        mHasShowSystemKeyboard = false;
                        postScrollBackWhenKeyboardHide();
                        if (mSystemKeyboardListener != null) {
                            mSystemKeyboardListener.onKeyboardHide();
                        }
                    }
                }

                @Override
                public void onGlobalLayout(String tag) {
                }
            };
        }
        // A new task is started on every call; it attaches the listener from a background thread
        // through SoftKeyboardHelper.
        new GlobalLayoutChangeListenTask(mSoftGlobalLayoutChangeListener).execute();
    }

    /**
     * 返回当前是否已显示系统键盘
     *
     * @return  是否已显示系统键盘
     */
    public boolean hasShowSystemKeyboard() {
        return mHasShowSystemKeyboard;
    }

    /**
     * 获取当前键盘高度
     */
    public int getSystemKeyboardHeight() {
        return mSystemKeyboardHeight;
    }

    /**
     * 返回当前是否已调起自定义键盘
     *
     * @return 是否已显示自定义键盘
     */
    public boolean hasShowCustomKeyboard() {
        // True only while a popup exists and reports itself showing.
        return mKeyboardWindow != null && mKeyboardWindow.isShowing();
    }

    /**
     * 页面滑动时，重新上滑
     */
    public void postScrollUpWhenKeyboardShow(final int inputTop, final int inputHeight,
                                             final int keyboardHeight, final int cursorSpacing) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scrollUpWhenKeyboardShow(inputTop, inputHeight, keyboardHeight, cursorSpacing);
            }
        };

        if (mKeyboardHandler == null) {
            mKeyboardHandler = new Handler(SwanAppRuntime.getAppContext().getMainLooper());
        }
        mKeyboardHandler.post(runnable);

    }

    /**
     * 在key bar 或者自定义键盘消失时，恢复原位
     */
    public void postScrollBackWhenKeyboardHide() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scrollBackWhenKeyboardHide();
            }
        };
        if (mKeyboardHandler == null) {
            mKeyboardHandler = new Handler(SwanAppRuntime.getAppContext().getMainLooper());
        }
        mKeyboardHandler.post(runnable);
    }

    /**
     * 键盘弹起时上滑，保证视口在光标下
     *
     * @param keyboardHeight 键盘距离底部的高度
     */
    private int scrollUpWhenKeyboardShow(int inputTop, int inputHeight, int keyboardHeight, int cursorSpacing) {
        // Returns 0 and leaves the page unscrolled when there is no matching fragment or no web
        // view.
        SwanAppFragment fragment = getCurrentFragment();
        if (fragment == null) {
            if (DEBUG) Log.d(TAG, "scrollUpWhenKeyboardShow fragment == null");
            return 0;
        }
        ISwanAppWebView iSwanAppWebView = SwanAppController.getInstance().getNgWebView();
        if (iSwanAppWebView == null) {
            return 0;
        }
        int webViewScrollY = iSwanAppWebView.getWebViewScrollY();

        // Space below the input's bottom edge inside the container, including web view scroll and
        // bottom bar. Example: container 1800, top 1500, height 100, scrollY 0, bar 0 gives
        // inputBottom 200.
        int inputBottom = fragment.getWebViewContainer().getHeight() - inputTop - inputHeight + webViewScrollY + SwanAppUIUtils.getBottomBarHeight(SwanAppRuntime.getAppContext());
        int scrollTop;
        // scrollTop is the smaller of cursorSpacing and inputBottom, so the requested gap cannot
        // exceed the space actually below the input.
        if (cursorSpacing > inputBottom) {
            scrollTop = inputBottom;
        } else scrollTop = cursorSpacing;

        // Negative offet means the keyboard covers the input. With inputBottom 200, keyboard 600
        // and cursorSpacing 50: offet -400, scrollTop 50, scrollY 450. With inputBottom 700,
        // keyboard 600 and cursorSpacing 150: offet 100, scrollY 50. Otherwise the container's
        // current scrollY is kept.
        int offet = inputBottom - keyboardHeight;
        int scrollY = fragment.getWebViewContainer().getScrollY();
        if (offet < 0) {
            //取负值
            scrollY = scrollTop - offet;
        } else if (scrollTop > offet) {
            scrollY = scrollTop - offet;
        }


        // With the bar shown, a positive scroll grows by the bar height. At zero, a scroll is
        // added only when inputBottom lies between keyboardTop and btnTop. Example: cursorSpacing
        // 20, keyboard 600, bar 114px: keyboardTop 620, btnTop 734, inputBottom 700, scrollY 34.
        if (mShowConfirmBar) {
            if (scrollY > 0) {
                //制造add btn的空间
                scrollY = scrollY + SwanAppUIUtils.dp2px(DEFAULT_HEIGHT_CONFIRM_BAR);
            } else if (scrollY == 0) {
                //刚好要贴近键盘的位置，判断加上按钮高度后是否会遮挡键盘，进行滚动
                int keyboardTop = cursorSpacing + keyboardHeight;
                int btnTop = keyboardTop + SwanAppUIUtils.dp2px(DEFAULT_HEIGHT_CONFIRM_BAR);
                if (inputBottom < btnTop && inputBottom > keyboardTop) {
                    scrollY = btnTop - inputBottom;
                }
            }
        }


        // Scrolls the whole container, not the web view content; scrollBackWhenKeyboardHide undoes
        // it.
        fragment.getWebViewContainer().setScrollY(scrollY);
        return scrollY;
    }

    /**
     * 在键盘隐藏后，恢复页面
     */
    private void scrollBackWhenKeyboardHide() {
        if (DEBUG)
            Log.d(TAG, "scrollBackWhenKeyboardHide, mKeyboardHeight：" + mSystemKeyboardHeight);
        SwanAppFragment fragment = getCurrentFragment();
        if (fragment == null) {
            if (DEBUG) Log.d(TAG, "scrollBackWhenKeyboardHide fragment == null");
            return;
        }
        // Resets only a downward scroll; a scrollY of 0 or less is left alone.
        if (fragment.getWebViewContainer().getScrollY() > 0) {
            fragment.getWebViewContainer().setScrollY(0);
        }
    }

    /**
     * 显示键盘
     */
    private void showCustomKeyboard(int keyboardType, InlineKeyboardPopupWindow.IKeyboardListener keyboardListener) {
        // Without an activity no popup is built and mKeyboardWindow keeps its previous value.
        Activity activity = getSwanActivity();
        if (activity == null) {
            if (DEBUG) {
                Log.d(TAG, "showCustomKeyboard activity == null");
            }
            return;
        }
        // The old popup is dismissed before a new one replaces it, so switching keyboard types
        // leaves no stale window referenced.
        if (mKeyboardWindow != null) {
            mKeyboardWindow.dismiss();
            mKeyboardWindow = null;
        }
        mKeyboardWindow = new InlineKeyboardPopupWindow(activity, keyboardType, keyboardListener);
        mKeyboardWindow.show();

    }

    /**
     * 隐藏自定义键盘
     */
    private void hideCustomKeyboard() {
        if (mKeyboardWindow == null) {
            if (DEBUG) Log.d(TAG, "hideCustomKeyboard mKeyboardWindow == null");
            return;
        }
        // Dismissed and cleared together, so hasShowCustomKeyboard reports false afterwards.
        mKeyboardWindow.dismiss();
        mKeyboardWindow = null;
    }

    /**
     * Raw AsyncTask that only registers the listener and returns null, with no post-execution
     * step.
     */
    public static class GlobalLayoutChangeListenTask extends AsyncTask {

        public final OnSoftGlobalLayoutChangeListener softGlobalLayoutChangeListenerRef;

        public GlobalLayoutChangeListenTask(OnSoftGlobalLayoutChangeListener softGlobalLayoutChangeListenerRef) {
            this.softGlobalLayoutChangeListenerRef = softGlobalLayoutChangeListenerRef;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Activity activity = Swan.get().getActivity();
            // Without an activity or window the listener is not attached, and keyboard events will
            // not reach the controller.
            if (activity == null || activity.getWindow() == null) {
                return null;
            }
            View view = activity.getWindow().getDecorView();
            // Registered on the decor view under TAG, so the helper watches whole-window layout
            // changes.
            SoftKeyboardHelper
                    .getInstance()
                    .setOnSoftGlobalLayoutChangeListener(view, TAG, softGlobalLayoutChangeListenerRef);
            return null;
        }
    }

    @Nullable
    private Activity getSwanActivity() {
        SwanWrapper swanWrapper = SwanApp.get();
        if (swanWrapper == null) {
            if (DEBUG) Log.d(TAG, "getSwanActivity swanApp == null");
            return null;
        }
        return swanWrapper.getActivity();
    }

    @Nullable
    public SwanAppFragment getCurrentFragment() {
        // Scans fragments in index order and returns the first SwanAppFragment whose slave web
        // view id equals the controller's current one; null when there is no manager or no match.
        ISwanPageManager manager = SwanAppController.getInstance().getSwanPageManager();
        if (manager == null) {
            return null;
        }
        int count = manager.getFragmentCount();
        for (int i = 0; i < count; i++) {
            SwanAppBaseFragment fragment = manager.getFragment(i);
            if (fragment instanceof SwanAppFragment) {
                SwanAppFragment swanAppFragment = (SwanAppFragment) fragment;
                if (TextUtils.equals(swanAppFragment.getSlaveWebViewId(), SwanAppController.getInstance().getSlaveWebViewId())) {
                    return swanAppFragment;
                }
            }
        }
        return null;
    }

    /**
     * 当页面销毁时，回收相关资源
     */
    public void release() {
    }

    /**
     * 定义系统键盘弹起/收起的回调基础接口
     */
    public interface ISystemKeyboardListener {
        /**
         * 系统键盘弹起
         *
         * @param keyboardHeight 系统键盘高度
         */
        void onKeyboardShow(int keyboardHeight);

        /**
         * 系统键盘收起
         */
        void onKeyboardHide();
    }
}
