/*
 * Fills two GridLayouts of the search page. The first holds hot words taken from the module items
 * given to updateHotGames. The second holds hot tags, gathered on a background thread from the
 * tags of the top games. Both go through fill, which rebuilds a grid of equal-width single-line
 * labels and hides the grid's title when the list is empty. A tap on a label goes to the Callback
 * as a hot word or a tag, depending on which grid holds it; with no callback set, taps do nothing.
 * Hot tags load at construction and again on each updateHotGames.
 */
package com.baidu.yunapp.wk.module.search.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.search.WKSearchManager;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search page offers before a search: the hot search words (from the module config) and
 * the tags of the top games. A tap on a word searches it, a tap on a tag lists its games.
 */
public class SearchRecommendPanel {

    /** How many top games the hot tags are taken from, and how many tags are shown. */
    public static final int TOP_GAME_COUNT = 20;
    public static final int MAX_HOT_TAGS = 9;

    /**
     * Told which hot word or tag was tapped.
     */
    public interface Callback {
        /**
         * Receives a label from the hot-words grid: the item's keyword, or its name when the
         * keyword is empty.
         */
        void onHotGameClicked(String tag);

        /**
         * Receives a label from the hot-tags grid.
         */
        void onHotTagClicked(String tag);
    }

    private final Activity mActivity;
    private final View mRoot;
    private final View mHotGamesTitle;
    private final GridLayout mHotGames;
    private final View mHotTagsTitle;
    private final GridLayout mHotTags;
    /**
     * Read when a label is tapped, so a callback set after the grids were filled still gets the
     * taps.
     */
    private Callback mCallback;

    public SearchRecommendPanel(Activity activity, View root) {
        mActivity = activity;
        mRoot = root;
        mHotGamesTitle = root.findViewById(R.id.search_hot_games_title);
        mHotGames = (GridLayout) root.findViewById(R.id.search_hot_games);
        mHotTagsTitle = root.findViewById(R.id.search_hot_tags_title);
        mHotTags = (GridLayout) root.findViewById(R.id.search_hot_tags);
        // Started here so the tags can appear before updateHotGames is ever called.
        loadHotTags();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Shows the hot search words, and refreshes the hot tags, since the game list may have come
     * meanwhile.
     */
    public void updateHotGames(List<ModuleItemDetail> items) {
        List<String> words = new ArrayList<>();
        if (items != null) {
            for (ModuleItemDetail item : items) {
                // Falls back to the name when the keyword is empty. For example, keyword "" and
                // name "X" give "X". Empty words and repeats are skipped, and first-appearance
                // order is kept.
                String word = !TextUtils.isEmpty(item.getKeyword()) ? item.getKeyword() : item.getName();
                if (!TextUtils.isEmpty(word) && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        // fill changes views on the calling thread, so updateHotGames must be called on the UI
        // thread.
        fill(mHotGamesTitle, mHotGames, words, false);
        loadHotTags();
    }

    public void setVisibility(int visibility) {
        mRoot.setVisibility(visibility);
    }

    private void loadHotTags() {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                final List<String> tags = new ArrayList<>();
                for (WKGameInfo game : WKSearchManager.findTopGames(TOP_GAME_COUNT)) {
                    List<String> gameTags = game.getTags();
                    if (gameTags == null) {
                        continue;
                    }
                    for (String tag : gameTags) {
                        // Tags are kept in the order findTopGames returns the games, then each
                        // game's own tag order. For example, games tagged [a, b] and [b, c] give
                        // [a, b, c]. Once MAX_HOT_TAGS (9) are taken, later tags are skipped, but
                        // the loop still walks the remaining games.
                        if (!TextUtils.isEmpty(tag) && !tags.contains(tag)
                                && tags.size() < MAX_HOT_TAGS) {
                            tags.add(tag);
                        }
                    }
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each finished load replaces the whole grid. With two loads in flight,
                        // whichever finishes last decides what is shown.
                        if (!mActivity.isFinishing()) {
                            fill(mHotTagsTitle, mHotTags, tags, true);
                        }
                    }
                });
            }
        });
    }

    private void fill(View title, GridLayout grid, List<String> labels, final boolean isTag) {
        // Clearing first makes each call a full replacement, so repeated fills don't stack labels.
        grid.removeAllViews();
        title.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
        int margin = dp(4);
        for (final String label : labels) {
            TextView item = new TextView(mActivity);
            item.setText(label);
            item.setSingleLine(true);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTextColor(mActivity.getResources().getColor(R.color.search_text_primary));
            item.setBackgroundResource(R.drawable.search_hot_item_background);
            item.setPadding(margin, dp(6), margin, dp(6));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }
                    if (isTag) {
                        mCallback.onHotTagClicked(label);
                    } else {
                        mCallback.onHotGameClicked(label);
                    }
                }
            });
            // Row and column are left UNDEFINED, so GridLayout places labels in order by its
            // column count. Width 0 with column weight 1 splits each row's width equally among its
            // labels.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(item, lp);
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. At density 2.75, dp(6) is 16.5 + 0.5 =
     * 17 and dp(4) is 11 + 0.5, truncated to 11.
     */
    private int dp(int value) {
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
