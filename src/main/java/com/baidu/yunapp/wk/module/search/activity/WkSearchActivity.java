/*
 * Runs a game search screen: a floating search bar sits above three panels (hot-word
 * recommendations, results and an error view), and setFocusPanel keeps exactly one of them
 * visible. Typed text is debounced through mHandler and turns into up to five fuzzy-match
 * suggestions, or into search history when the box is empty. Each submitted query, whether typed,
 * picked from suggestions or history, or clicked as a hot game, goes through searchGame.
 * searchGame searches off the UI thread and shows results only if mCurrentSearch still holds that
 * query. Back presses unwind in steps: suggestions first, then results back to recommendations,
 * then the screen closes.
 */
package com.baidu.yunapp.wk.module.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.core.ui.titlebar.listener.BackStackListener;
import com.daldato.optimizer.base.CallbackHandler;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.search.WKSearchManager;
import com.baidu.yunapp.wk.module.search.model.SearchResult;
import com.baidu.yunapp.wk.module.search.view.GameSearchResultPanel;
import com.baidu.yunapp.wk.module.search.view.SearchRecommendPanel;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.DxTitleBar;

import java.util.ArrayList;
import java.util.List;

public class WkSearchActivity extends BaseActivity implements CallbackHandler.MessageCallback, BackStackListener {
    public static final String TAG = "WkSearchActivity";

    public DxTitleBar mTitleBar;
    public View mContentContainer;
    public FloatingSearchView mSearchView;

    public SearchRecommendPanel mRecommendPanel; //推荐列表
    public GameSearchResultPanel mResultPanel;//结果列表
    public View mErrorPanel;

    public Handler mHandler;

    /**
     * Latest typed text, written by the query listener and read by changeSearchRunnable once the
     * 250 ms delay ends.
     */
    public String mCurrentChangeSearch;//实时搜索
    /**
     * Query of the latest submitted search; late results are dropped unless they match it, and any
     * text change sets it back to null.
     */
    public String mCurrentSearch;//当前搜索

    /**
     * Compared by identity with the panel fields; it is typed Object because mErrorPanel is a
     * plain View and not a panel class.
     */
    public Object mCurrentPanel; //当前显示的Panel

    /**
     * Search source codes; parseSearchFromKey maps each one to the label sent with the
     * search_click stats event.
     */
    public static final int SEARCH_FROM_INPUT = 1;//输入搜索
    public static final int SEARCH_FROM_INPUT_SUGGESTION = 2;//suggestion_搜索
    public static final int SEARCH_FROM_INPUT_HISTORY = 3;//history_搜索
    public static final int SEARCH_FROM_HOT_GAME = 4;//热门点击

    private Object getCurrentFocusPanel() {
        return mCurrentPanel;
    }

    private void initViewAndData() {

        //title初始化
        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(R.string.search_activity_title);
        mTitleBar.setBackListener(this);
        mTitleBar.setBackIcon(R.drawable.ic_back);

        mContentContainer = findViewById(R.id.content_container);
        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);

        //初始化s两个panel
        mResultPanel = new GameSearchResultPanel(this, findViewById(R.id.result_panel));
        mRecommendPanel = new SearchRecommendPanel(this, findViewById(R.id.recommend_panel));
        // A hot game click searches on this screen, while a hot tag click opens
        // WkSearchResultActivity for that tag.
        mRecommendPanel.setCallback(new SearchRecommendPanel.Callback() {
            @Override
            public void onHotGameClicked(String tag) {
                searchGame(tag, SEARCH_FROM_HOT_GAME);
            }

            @Override
            public void onHotTagClicked(String tag) {
                Intent intent = new Intent(WkSearchActivity.this, WkSearchResultActivity.class);
                // WkSearchResultActivity reads the tag back under this same key.
                intent.putExtra("extra.data", tag);
                startActivity(intent);
                MtjStatsHelper.reportEvent("search_ht_click", tag);
            }
        });

        //请求热词模块数据，数据返回后刷新热点
        DataPack.INSTANCE.requestModuleSettingFromTab(LayoutConfig.ModuleTab.MODULE_TAB_WORD, true);
        // Registers a callback under this tab's request key so hot words reload when the requested
        // data arrives; the lambda returns null only because its signature needs a return value.
        HomeModuleManager.INSTANCE.getDataResult()
                .put(LayoutConfig.INSTANCE.tabRequest(LayoutConfig.ModuleTab.MODULE_TAB_WORD), () -> {
                    realData();
                    return null;
                });

        // This must be set before setFocusPanel below, which calls setVisibility on it.
        mErrorPanel = findViewById(R.id.error_panel);

        //搜索首页空档期，调用显示热点
        realData();

        // 设置panel 初始显示。
        setFocusPanel(mRecommendPanel);

        setupSearchBar();//设置搜索的监听

        //统计
        MtjStatsHelper.reportEvent("search_page");

    }

    /**
     * 搜索结果回调处理
     *
     * @param query
     * @param results
     * @param searchFrom
     */
    private void onSearchResult(String query, List<WKGameInfo> results, int searchFrom) {

        LogHelper.d(TAG, "onSearchResult() query = %s, results = %s, searchFrom = %d", query, results, searchFrom);

        // Dropping focus and suggestions keeps the suggestion list from covering the results that
        // are about to show.
        mSearchView.clearSearchFocus();
        mSearchView.clearSuggestions();

        mResultPanel.setVisibility(View.VISIBLE);
        mResultPanel.updateData(query);
        setFocusPanel(mResultPanel);//显示result panel

    }


    //用户触发input的时候回调自动热点词推荐
    public Runnable changeSearchRunnable = new Runnable() {
        @Override
        public void run() {

            // The field is copied here so the worker and the later equality check both use the
            // text as it stood when this run started.
            final String searchText = mCurrentChangeSearch;
            if (TextUtils.isEmpty(searchText)) {
                //热词
                mSearchView.clearSuggestions();
                showHistory();
                setFocusPanel(mRecommendPanel);//现实热点panel
            } else {//关联搜索
                DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                    @Override
                    public void run() {
                        final List<SearchResult> searchResults = WKSearchManager.fuzzyGameSearch(searchText, 5);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String currentText = mSearchView.getQuery();
                                if (!isFinishing() && TextUtils.equals(searchText, currentText)) {
                                    mSearchView.swapSuggestions(parseSearchItems(searchResults));
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    //转换搜索结果为联想项
    public static List<WkSearchItem> parseSearchItems(List<SearchResult> result) {
        List<WkSearchItem> items = new ArrayList<>();
        if (result != null) {
            for (SearchResult s : result) {
                items.add(new WkSearchItem(s.key, WkSearchItem.TYPE_COMMON));
            }
        }
        return items;
    }

    //转换历史记录为联想项
    public static List<WkSearchItem> parseHistoryItems(List<String> result) {
        List<WkSearchItem> items = new ArrayList<>();
        if (result != null) {
            for (String s : result) {
                items.add(new WkSearchItem(s, WkSearchItem.TYPE_HISTORY));
            }
        }
        return items;
    }

    /**
     * 显示热门搜索词
     */
    private void realData() {
        // The callback may not run on the UI thread, so the panel update is moved onto it. Only
        // the first module's list is used, and a null or empty result leaves the current hot words
        // as they are.
        HomeModuleManager.INSTANCE.getModuleList(LayoutConfig.ModuleTab.MODULE_TAB_WORD, moduleInfos -> {
            runOnUiThread(() -> {
                if (!isFinishing() && moduleInfos != null && moduleInfos.size() != 0) {
                    mRecommendPanel.updateHotGames(moduleInfos.get(0).getList());
                }
            });
            return null;
        });
    }


    /**
     * A null or empty query does nothing. The fuzzy search, the stats event and the history append
     * all run on the pool, and results are shown only if mCurrentSearch still equals this query.
     * For example, if the user submits "a" and then "b" quickly, the late result for "a" is
     * discarded.
     */
    private void searchGame(final String query, final int searchType) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // This is set before setSearchText below. If that call fires onSearchTextChanged, the
        // listener sees the same text and returns early, instead of clearing mCurrentSearch and
        // scheduling suggestions.
        mCurrentSearch = query;
        //本地获取
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                final List<WKGameInfo> result = WKSearchManager.fuzzyGameSearch(query);
                //统计
                MtjStatsHelper.reportEvent("home_search_word", query);

                WKSearchManager.appendSearchHistory(query);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && TextUtils.equals(query, mCurrentSearch)) {
                            LogHelper.d(TAG, "searchGame() update for query = %s", query);
                            onSearchResult(query, result, searchType);
                        }
                    }
                });
            }
        });
        mSearchView.setSearchText(query);
        mTitleBar.setTitle(String.format("%s: %s", getString(R.string.search_activity_title), query));
        // The stats value is cut to at most 100 characters; a 250-character query sends only its
        // first 100.
        MtjStatsHelper.reportEvent("search_click", parseSearchFromKey(searchType), "query", query.substring(0, Math.min(query.length(), 100)));
    }

    /**
     * Each panel is matched by identity. An object that matches none of them hides all three.
     * Going back to the recommend panel also restores the plain title set in place of the query
     * title from searchGame.
     */
    private void setFocusPanel(Object panel) {
        mRecommendPanel.setVisibility(mRecommendPanel == panel ? View.VISIBLE : View.GONE);
        mResultPanel.setVisibility(mResultPanel == panel ? View.VISIBLE : View.GONE);
        mErrorPanel.setVisibility(mErrorPanel == panel ? View.VISIBLE : View.GONE);
        mCurrentPanel = panel;
        if (mCurrentPanel == mRecommendPanel) {
            mTitleBar.setTitle(R.string.search_activity_title);
        }
    }

    private void setupSearchBar() {
        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Text equal to the submitted query, such as the text searchGame writes into the
                // box, is ignored.
                if (TextUtils.equals(mCurrentSearch, newQuery)) {
                    return;
                }
                mCurrentChangeSearch = newQuery;
                // Removing the pending run before posting a new one debounces typing. Typing "abc"
                // with gaps under 250 ms runs the suggestion lookup once, for "abc".
                mHandler.removeCallbacks(changeSearchRunnable);
                mHandler.postDelayed(changeSearchRunnable, 250);
                // Any pending searchGame result is dropped once the text changes, because its
                // check against mCurrentSearch now fails.
                mCurrentSearch = null;
                LogHelper.d(TAG, "onSearchTextChanged()");
            }
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                LogHelper.d(TAG, "onSearchAction()");
                searchGame(currentQuery, SEARCH_FROM_INPUT);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                LogHelper.d(TAG, "onSuggestionClicked()");
                boolean isHistory = false;
                // Suggestions that are not WkSearchItem are reported as ordinary suggestions.
                if (searchSuggestion instanceof WkSearchItem) {
                    isHistory = ((WkSearchItem) searchSuggestion).isHistory();
                }
                String query = searchSuggestion.getBody();
                searchGame(query, isHistory ? SEARCH_FROM_INPUT_HISTORY : SEARCH_FROM_INPUT_SUGGESTION);
            }
        });

        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    //默认自己搜索
                    searchGame(mSearchView.getQuery(), SEARCH_FROM_INPUT);
                }
            }
        });
        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                LogHelper.d(TAG, "onFocus()");
                if (TextUtils.isEmpty(mSearchView.getQuery())) {
                    showHistory();
                }
            }

            @Override
            public void onFocusCleared() {
                LogHelper.d(TAG, "onFocusCleared()");
            }
        });
        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                LogHelper.d(TAG, "onHomeClicked()");
            }
        });
        // History rows get a history icon and a visible clear button. Other WkSearchItem rows get
        // a search icon with the clear button hidden. Items of any other type keep the adapter's
        // default binding.
        mSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, ImageView clearIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                //布局绑定
                if (item instanceof WkSearchItem) {
                    if (((WkSearchItem) item).isHistory()) {
                        // This final copy is the entry the clear button deletes, captured by the
                        // click listener below.
                        final String query = item.getBody();
                        leftIcon.setImageResource(R.drawable.ic_history_black_24dp);
                        //历史记录布局
                        clearIcon.setVisibility(View.VISIBLE);
                        clearIcon.setImageResource(R.drawable.ic_clear_black_24dp);
                        clearIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list is refreshed and the stats event sent only when
                                        // the removal returns true.
                                        if (WKSearchManager.removeSearchHistory(query)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isFinishing()) {
                                                        showHistory();
                                                    }
                                                }
                                            });
                                            //删掉之后才上报
                                            MtjStatsHelper.reportEvent("search_hst_rmv");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        leftIcon.setImageResource(R.drawable.ic_search_black_24dp);
                        clearIcon.setVisibility(View.GONE);
                    }
                    textView.setText(item.getBody());
                }
            }
        });
        // Moving the content down by the suggestion list's height keeps the list from covering the
        // panels.
        mSearchView.setOnSuggestionsListHeightChanged(newHeight -> {
            mContentContainer.setTranslationY(newHeight);//设置偏移量
        });
    }

    /**
     * Any code not listed below maps to "unknown".
     */
    private String parseSearchFromKey(int mode) {
        if (mode == SEARCH_FROM_INPUT) {
            return "input";
        } else if (mode == SEARCH_FROM_INPUT_HISTORY) {
            return "history";
        } else if (mode == SEARCH_FROM_INPUT_SUGGESTION) {
            return "suggestion";
        } else if (mode == SEARCH_FROM_HOT_GAME) {
            return "hotgame";
        }
        return "unknown";
    }

    /**
     * History is read on the calling thread; callers here run on the UI thread.
     */
    private void showHistory() {
        List<WkSearchItem> data = parseHistoryItems(WKSearchManager.getSearchHistory());
        LogHelper.d(TAG, "showHistory() items = " + data);
        mSearchView.swapSuggestions(data);
    }


    /**
     * Each press undoes one layer: open suggestions are closed first, then a non-recommend panel
     * goes back to recommendations, and only after that does the screen report search_quit and
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (mSearchView != null && mSearchView.hasSuggestions()) {
            mSearchView.clearSearchFocus();
            mSearchView.clearSuggestions();
        } else if (getCurrentFocusPanel() != mRecommendPanel) {
            setFocusPanel(mRecommendPanel);
        } else {
            if (mSearchView != null) {
                mSearchView.clearSearchFocus();
            }
            MtjStatsHelper.reportEvent("search_quit");
            finish();
        }
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        // The handler is created before initViewAndData so the query listener set up there has a
        // handler to post changeSearchRunnable to.
        mHandler = new CallbackHandler(this);
        initViewAndData();
    }

    /**
     * No messages are handled; the handler is used only for delayed posting of
     * changeSearchRunnable.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DataPack.INSTANCE.forHeadData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A search suggestion holding its text and a common or history type. writeToParcel and the
     * Parcel constructor must keep the same field order: key first, then type.
     */
    public static class WkSearchItem implements SearchSuggestion {

        public static final int TYPE_COMMON = 1;
        public static final int TYPE_HISTORY = 2;
        public String mKey;
        public int mType;

        public WkSearchItem(String key, int type) {
            this.mKey = key;
            this.mType = type;
        }

        @Override
        public String getBody() {
            return mKey;
        }

        /**
         * Any type value other than TYPE_HISTORY counts as a common suggestion.
         */
        public boolean isHistory() {
            return mType == TYPE_HISTORY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return String.format("WkSearchItem[ mKey = %s, type = %d ]", mKey, mType);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mKey);
            dest.writeInt(mType);
        }

        public WkSearchItem(Parcel in) {
            mKey = in.readString();
            mType = in.readInt();
        }

        public static final Creator<WkSearchItem> CREATOR
                = new Creator<WkSearchItem>() {
            @Override
            public WkSearchItem createFromParcel(Parcel in) {
                return new WkSearchItem(in);
            }

            @Override
            public WkSearchItem[] newArray(int size) {
                return new WkSearchItem[size];
            }
        };
    }
}
