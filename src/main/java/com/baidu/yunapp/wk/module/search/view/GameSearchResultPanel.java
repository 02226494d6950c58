/*
 * Shows the games found for a search key in a RecyclerView inside the given root view. updateData
 * records the key, then on a background pool thread runs the tag search and the fuzzy name search
 * and merges them: tag hits first, with repeats dropped. The merged list is posted to the UI
 * thread and applied only if the key is still the latest and the activity is not finishing. The
 * adapter keeps its own copy of the list. Each row loads the logo with Glide, renders the summary
 * as HTML and joins the tags; a tap starts the game with "search" as its source.
 */
package com.baidu.yunapp.wk.module.search.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.search.WKSearchManager;
import com.bumptech.glide.Glide;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of games found for a search key: the games tagged with it first, then the games whose
 * names match it. A tap on a game plays it.
 */
public class GameSearchResultPanel {
    public static final String TAG = "GameSearchResultPanel";

    /**
     * Source passed to playGame when a row is tapped, so plays started from search results can be
     * told apart.
     */
    public static final String PLAY_FROM = "search";

    private final Activity mActivity;
    private final View mRoot;
    private final TextView mEmptyView;
    private final GameAdapter mAdapter = new GameAdapter();
    /**
     * Key of the most recent updateData call; the UI-thread callback compares against it, so only
     * the newest search's results reach the list.
     */
    private String mCurrentKey;

    public GameSearchResultPanel(Activity activity, View root) {
        mActivity = activity;
        mRoot = root;
        mEmptyView = (TextView) root.findViewById(R.id.search_result_empty);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.search_result_list);
        // A RecyclerView lays out nothing without a layout manager, so this must be set before
        // results arrive.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(mAdapter);
    }

    /**
     * Searches the games for a key and shows them when found.
     */
    public void updateData(final String key) {
        mCurrentKey = key;
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                // Copied into a new list so the merge can append without changing the list
                // WKSearchManager returned. For example, tag hits [A, B] and name hits [B, C]
                // merge to [A, B, C].
                final List<WKGameInfo> results = new ArrayList<>(WKSearchManager.gameSearchByTag(key));
                for (WKGameInfo game : WKSearchManager.fuzzyGameSearch(key)) {
                    if (!results.contains(game)) {
                        results.add(game);
                    }
                }
                LogHelper.d(TAG, "updateData() key = %s, results = %s", key, results);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later search replaces an earlier one still running.
                        if (!mActivity.isFinishing() && TextUtils.equals(key, mCurrentKey)) {
                            mAdapter.setGames(results);
                            // The empty text appears only after a search finishes with no game.
                            // Before the first search it keeps the visibility the layout gives it.
                            mEmptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        });
    }

    public void setVisibility(int visibility) {
        mRoot.setVisibility(visibility);
    }

    private class GameAdapter extends RecyclerView.Adapter<GameHolder> {
        private final List<WKGameInfo> mGames = new ArrayList<>();

        /**
         * Copies the games into the adapter's own list, so later changes to the caller's list
         * don't reach it. notifyDataSetChanged rebinds every visible row.
         */
        void setGames(List<WKGameInfo> games) {
            mGames.clear();
            mGames.addAll(games);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_search_result_item, parent, false);
            return new GameHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GameHolder holder, int position) {
            holder.bind(mGames.get(position));
        }

        @Override
        public int getItemCount() {
            return mGames.size();
        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mName;
        private final TextView mSummary;
        private final TextView mTags;

        GameHolder(View view) {
            super(view);
            mIcon = (ImageView) view.findViewById(R.id.search_item_icon);
            mName = (TextView) view.findViewById(R.id.search_item_name);
            mSummary = (TextView) view.findViewById(R.id.search_item_summary);
            mTags = (TextView) view.findViewById(R.id.search_item_tags);
        }

        void bind(final WKGameInfo game) {
            // Glide is tied to the activity, so the load follows its lifecycle. A recycled row's
            // icon view gets the new game's logo.
            Glide.with(mActivity).load(game.logoUrl).into(mIcon);
            mName.setText(game.name);
            // The summary is the server's intro, which holds markup: shown as the detail page does.
            mSummary.setText(game.summary != null ? Html.fromHtml(game.summary) : "");
            List<String> tags = game.getTags();
            // Tags are separated by two spaces. Null tags set empty text, so a recycled row
            // doesn't keep the previous game's tags.
            mTags.setText(tags != null ? TextUtils.join("  ", tags) : "");
            // The listener is replaced on each bind, so a recycled row plays the game it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WKGameManager.getInstance(mActivity).playGame(game.pkgName, PLAY_FROM);
                }
            });
        }
    }
}
