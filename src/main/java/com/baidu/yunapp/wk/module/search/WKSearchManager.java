/*
 * Searches the game catalog held by WKGameManager by fuzzy text match, by tag or by ranking, and
 * keeps a short search history. Text search pairs each game with its search key in parallel lists
 * and scores the keys with FuzzySearch. handleResults maps the scored indexes back to games, and
 * toGames unwraps them. The history is stored through WKAppConfigMgr as a JSON string array of at
 * most three entries, newest first. Appending and removing both read it with getSearchHistory,
 * rebuild it, and write the whole array back. Each call reads the catalog again, and the class
 * holds no state of its own.
 */
package com.baidu.yunapp.wk.module.search;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.search.model.SearchResult;
import com.baidu.yunapp.wk.module.search.model.Searchable;
import com.google.gson.Gson;

import me.xdrop.fuzzywuzzy.FuzzySearch;
import me.xdrop.fuzzywuzzy.model.ExtractedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WKSearchManager {

    public static final String TAG = "WKSearchManager";
    //游戏纯文本搜索最大返回条目数
    public static final int MAX_SEARCH_RESULT_LIMIT = 100;
    //搜索历史记录最大存储条目数
    public static final int MAX_SEARCH_HISTORY_SIZE = 3;

    //搜索文本
    public static List<WKGameInfo> fuzzyGameSearch(final String text) {
        // Returns at most MAX_SEARCH_RESULT_LIMIT results, and toGames drops any match that is not
        // a game.
        List<SearchResult> results = fuzzyGameSearch(text, MAX_SEARCH_RESULT_LIMIT);
        return toGames(results);
    }

    //按标签搜索
    public static List<WKGameInfo> gameSearchByTag(final String tag) {
        long time = SystemClock.elapsedRealtime();
        Context context = AppContextProvider.getContext();
        List<WKGameInfo> results = new ArrayList<>();
        // Matches the tag by exact list equality, and games without tags are skipped.
        for (WKGameInfo gameInfo : WKGameManager.getInstance(context).getAllGames().values()) {
            List<String> tags = gameInfo.getTags();
            if (tags != null && tags.contains(tag)) {
                results.add(gameInfo);
            }
        }

        time = SystemClock.elapsedRealtime() - time;
        LogHelper.d(TAG, "gameSearchByTag() tag = %s, time = %d ms, results = %s", tag,
                time, results);
        return results;
    }

    //获取top游戏
    public static List<WKGameInfo> findTopGames(final int top) {
        Context context = AppContextProvider.getContext();
        Map<String, WKGameInfo> gamesMap = WKGameManager.getInstance(context).getAllGames();

        List<WKGameInfo> list = new ArrayList<>(gamesMap.values());
        // Sorts a copy of the catalog values, so the manager's map is not reordered. When top is
        // at least the list size, the whole sorted list is returned.
        Collections.sort(list, COMPARATOR_GAME);
        return list.size() > top ? list.subList(0, top) : list;
    }

    //游戏对比器，按uv降序，rate降序
    public static final Comparator<WKGameInfo> COMPARATOR_GAME = new Comparator<WKGameInfo>() {
        @Override
        public int compare(final WKGameInfo o1, final WKGameInfo o2) {
            // For example, uv 10 against uv 5 returns -1, so the game with 10 sorts first. With
            // equal uv, rate 5 against 3 also returns -1.
            if (o1.uv == o2.uv) {
                if (o1.rate == o2.rate) {
                    return 0;
                } else if (o1.rate < o2.rate) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                if (o1.uv < o2.uv) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    };

    public static void appendSearchHistory(final String newVal) {
        if (TextUtils.isEmpty(newVal)) {
            return;
        }

        Context context = AppContextProvider.getContext();

        List<String> head = new ArrayList<>();
        List<String> data = getSearchHistory();
        // The new value goes first, and older entries follow in their stored order, skipping
        // duplicates and stopping at three. For example, [a, b, c] plus b gives [b, a, c], and
        // plus d gives [d, a, b].
        head.add(newVal);
        for (String query : data) {
            if (!head.contains(query)) {
                head.add(query);
            }

            // The size is checked after each add, so the loop stops as soon as the list is full.
            if (head.size() >= MAX_SEARCH_HISTORY_SIZE) {
                break;
            }
        }

        String[] strs = new String[head.size()];
        for (int i = 0; i < head.size(); i++) {
            strs[i] = head.get(i);
        }

        String config = new Gson().toJson(strs);
        WKAppConfigMgr.setSearchHistory(context, config);
        LogHelper.d(TAG, "appendSearchHistory() query = %s, config = %s", newVal, config);
    }

    public static boolean removeSearchHistory(final String val) {
        if (TextUtils.isEmpty(val)) {
            return false;
        }

        Context context = AppContextProvider.getContext();
        List<String> data = getSearchHistory();
        // An absent value returns false and leaves the stored history untouched.
        if (!data.contains(val)) {
            return false;
        }

        // Keeps the other entries in their order, so [a, b, c] without b becomes [a, c].
        List<String> head = new ArrayList<>();
        for (String query : data) {
            if (!TextUtils.equals(query, val)) {
                if (!head.contains(query)) {
                    head.add(query);
                }

                if (head.size() >= MAX_SEARCH_HISTORY_SIZE) {
                    break;
                }
            }
        }

        String[] strs = new String[head.size()];
        for (int i = 0; i < head.size(); i++) {
            strs[i] = head.get(i);
        }

        String config = new Gson().toJson(strs);
        WKAppConfigMgr.setSearchHistory(context, config);
        LogHelper.d(TAG, "removeSearchHistory() query = %s, config = %s", val, config);
        return true;
    }

    public static List<String> getSearchHistory() {
        List<String> results = new ArrayList<>();
        String config = WKAppConfigMgr.getSearchHistory(AppContextProvider.getContext());
        // Never returns null. An empty or unparsable config, or JSON null, leaves the empty list
        // in place.
        if (!TextUtils.isEmpty(config)) {
            try {
                String[] strs = new Gson().fromJson(config, String[].class);
                if (strs != null) {
                    // When a history is stored, the list returned from Arrays.asList or subList
                    // cannot grow, so callers copy it before adding, as appendSearchHistory does
                    // with head.
                    results = Arrays.asList(strs);
                    if (results.size() > MAX_SEARCH_HISTORY_SIZE) {
                        // Stored arrays longer than three entries are trimmed when read.
                        results = results.subList(0, MAX_SEARCH_HISTORY_SIZE);
                    }
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "getSearchHistory() error!", e);
            }
        }
        LogHelper.d(TAG, "getSearchHistory() config = %s", results);
        return results;
    }

    public static List<WKGameInfo> toGames(List<SearchResult> list) {
        // Null input gives null and an empty list gives an empty list, while items that are not
        // WKGameInfo are dropped.
        if (list == null) {
            return null;
        }

        List<WKGameInfo> results = new ArrayList<>();
        for (SearchResult it : list) {
            if (it.item instanceof WKGameInfo) {
                results.add((WKGameInfo) it.item);
            }
        }

        return results;
    }

    /**
     * 搜索文本
     * @param text  要搜索的文本
     * @param limit 要返回的搜索结果个数
     * @return 返回限定个数的搜索结果
     */
    public static List<SearchResult> fuzzyGameSearch(final String text, final int limit) {
        long time = SystemClock.elapsedRealtime();
        Context context = AppContextProvider.getContext();

        // searchables and searchKeys are filled together, so the index FuzzySearch reports for a
        // key is also the index of its game.
        List<Searchable> searchables = new ArrayList<>();
        List<String> searchKeys = new ArrayList<>();

        Map<String, WKGameInfo> gamesMap = WKGameManager.getInstance(context).getAllGames();
        for (WKGameInfo info : gamesMap.values()) {
            String key = info.searchKey();

            // Games with an empty search key are left out of both lists, so they can never be
            // found.
            if (!TextUtils.isEmpty(key)) {
                searchables.add(info);
                searchKeys.add(key);
            }
        }
        // limit caps the number of results and 0 is the score cutoff, and handleResults then drops
        // scores of zero or less.
        List<ExtractedResult> items = FuzzySearch.extractTop(text, searchKeys, limit, 0);
        List<SearchResult> results = handleResults(searchables, items, limit);

        time = SystemClock.elapsedRealtime() - time;
        LogHelper.d(TAG, "fuzzyGameSearch() text = %s, limit = %d, time = %d ms, results = %s",
                text, limit, time, results);
        return results;
    }

    //生成搜索结果
    public static List<SearchResult> handleResults(final List<? extends Searchable> list, final List<ExtractedResult> items, final int limit) {
        List<SearchResult> results = new ArrayList<>();
        for (ExtractedResult it : items) {
            int index = it.getIndex();
            int score = it.getScore();
            // Stops at the first non-positive score or once limit results are collected, and any
            // entries after that are not examined.
            if (score <= 0 || results.size() >= limit) {
                break;
            }

            Searchable item = null;
            // An index outside the list is logged and skipped instead of throwing.
            if (index >= 0 && index < list.size()) {
                item = list.get(index);
            } else {
                LogHelper.e(TAG, "handleResults() ERROR handle item for %s", it);
            }

            if (item != null) {
                // Each result holds the item's own search key, its score and the item itself.
                results.add(new SearchResult(item.searchKey(), score, item));
            }
        }

        return results;
    }

}
