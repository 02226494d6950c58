/*
 * Shows one home section as a single horizontal row of at most six game items, each a
 * WKGameItemVView given its id at bind time. bindData stores the section's id list and collapses
 * the view to zero height when the list is null or empty. It shows an all-games link only when
 * there are more than six ids, and the link opens GameListActivity with the full list. bindData
 * relies on the adapter, titleView and allGameView that initView sets up.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hubert.guide.c.a_2;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.GameListActivity;
import com.baidu.yunapp.wk.module.game.bean.GameSectionSource.GameSection.GameSectionInfo;
import com.baidu.yunapp.wk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendView
        extends FrameLayout
{

    private TextView                       titleView;
    private RecommendAdapter               adapter;
    /**
     * bindData replaces this list with the section's own list, which may be null; the adapter
     * reads it on each count and bind.
     */
    private List<Integer>                  gameIds = new ArrayList<Integer>();
    private View                           allGameView;

    public HomeRecommendView(Context context)
    {
        super(context);
        initView(context);
    }

    public HomeRecommendView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item, this,
                true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_apps);
        titleView = (TextView) findViewById(R.id.tv_layout_title);
        allGameView = findViewById(R.id.tv_all_game);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new RecommendAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, scrolling the row does not drive a scrolling parent; fixed
        // size tells RecyclerView that adapter changes do not change the list's own size.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    public void bindData(final GameSectionInfo info)
    {
        this.gameIds = info.gameIds;
        // A null or empty list gets a zero-height layout, which hides the whole section without
        // changing its visibility; the new params replace any that the parent assigned.
        setLayoutParams(gameIds != null && gameIds.size() > 0 ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // This threshold matches getItemCount's cap of six, so the link appears exactly when some
        // ids are left out of the row.
        if (gameIds != null && gameIds.size() > 6) {
            allGameView.setVisibility(View.VISIBLE);
        } else {
            allGameView.setVisibility(View.GONE);
        }

        allGameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), GameListActivity.class);
                // Sends the whole list, not just the six ids shown. The cast needs gameIds to be
                // an ArrayList, and extra.type is always 7 whatever info.type holds.
                intent.putExtra("extra.apps", (ArrayList)gameIds);
                intent.putExtra("extra.title", info.title);
                intent.putExtra("extra.type", 7);
                getContext().startActivity(intent);
            }
        });
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(info.title);
    }

    private class RecommendAdapter extends RecyclerView.Adapter
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            WKGameItemVView itemView = new WKGameItemVView(parent.getContext());
            int screenWidth = ScreenUtil.getScreenWidth(parent.getContext());
            // itemHeight holds the row width left after the side padding. For example, with a
            // 1080px screen and a_2.a giving 90, it is 990; four per screen gives 990 / 4 - 20 =
            // 227, and three gives 990 / 3 - 20 = 310.
            int itemHeight = screenWidth - a_2.a(getContext(), 30);
            int itemWidth = itemHeight / 4 - 20;
            int minItemWidth = a_2.a(getContext(), 60);
            // fall back to three items per screen when four would be too narrow
            if (itemWidth < minItemWidth) {
                itemWidth = itemHeight / 3 - 20;
            }
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecommendViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            RecommendViewHolder h = (RecommendViewHolder) holder;
            WKGameItemVView itemV = ((WKGameItemVView) h.itemView);
            // gameIds is not null here, because getItemCount returns 0 for a null list, so no
            // position is ever bound.
            itemV.setGameInfo(gameIds.get(position));
        }

        @Override
        public int getItemCount()
        {
            if (gameIds == null) {
                return 0;
            }
            if (gameIds.size() > 6) {
                return 6;
            }
            return gameIds.size();
        }

        final class RecommendViewHolder extends RecyclerView.ViewHolder
        {

            ImageView iconView;
            TextView  nameView;

            public RecommendViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_entrance);
                nameView = (TextView) itemView.findViewById(R.id.rv_entrance_name);
            }
        }
    }

}
