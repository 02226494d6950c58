/*
 * Shows one home section as a vertical list of WKGameItemYView rows, each given a game id and the
 * section's fromType at bind time. bindData stores the ids and fromType, then sets up the title
 * and the all-games link. For fromType 6 the full list is shown with no title; for any other type
 * at most three rows appear, and the link shows when more ids exist. The link opens
 * GameListActivity with the ids, the title and fromType.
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

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.GameListActivity;
import com.baidu.yunapp.wk.module.game.bean.GameSectionSource.GameSection.GameSectionInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeTitleView
        extends FrameLayout
{

    protected TextView                     titleView;
    private TitleAdapter adapter;
    private List<Integer>                  gameIds  = new ArrayList<Integer>();
    private TextView                       allGameView;
    /**
     * Both the adapter and the click listener read this value; it stays 8 until the first bindData
     * call sets it.
     */
    private int              fromType = 8;

    public HomeTitleView(Context context)
    {
        super(context);
        initView(context);
    }

    public HomeTitleView(Context context, AttributeSet attributeSet)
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
        allGameView = ((TextView) findViewById(R.id.tv_all_game));
        LinearLayoutManager layoutManager = createLayoutManager(context);
        adapter = new TitleAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Replaces any layout params given by a parent from XML with full width and wrap-content
        // height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static LinearLayoutManager createLayoutManager(Context context)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }


    public void bindData(final GameSectionInfo info, final int fromType)
    {
        this.fromType = fromType;
        this.allGameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // For type 2 the field is reset from this bind's info before sending, so the
                // intent carries that section's own list.
                if (fromType == 2) {
                    gameIds = info.gameIds;
                }
                Intent intent = new Intent(getContext(), GameListActivity.class);
                // The cast needs gameIds to be an ArrayList, and the list sent holds all ids, not
                // just the three rows shown.
                intent.putExtra("extra.apps", (ArrayList)gameIds);
                intent.putExtra("extra.title", info.title);
                intent.putExtra("extra.type", fromType);
                getContext().startActivity(intent);
            }
        });

        // Assigned before notifyDataSetChanged, because the adapter reads gameIds when it counts
        // and binds again.
        this.gameIds = info.gameIds;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // type 6 shows every item, without title and without the "all games" entry
        if (fromType == 6) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(info.title);
        }

        if (fromType != 6) {
            // gameIds must not be null here. More than three ids means getItemCount has cut some,
            // so the link is shown.
            if (gameIds.size() > 3) {
                this.allGameView.setVisibility(View.VISIBLE);
                return;
            }
            this.allGameView.setVisibility(View.GONE);
        }
    }

    private class TitleAdapter extends RecyclerView.Adapter
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            WKGameItemYView itemY = new WKGameItemYView(parent.getContext());
            itemY.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TitleViewHolder(itemY);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            TitleViewHolder h = (TitleViewHolder) holder;
            WKGameItemYView yView = ((WKGameItemYView) h.itemView);
            yView.setGameId(gameIds.get(position));
            // fromType is read from the enclosing view at bind time, so every row bound after
            // bindData carries the new type.
            yView.setFromType(fromType);
        }

        @Override
        public int getItemCount()
        {
            // The cap of three applies to every type except 6; for example, five ids show three
            // rows for type 2 but all five for type 6.
            if (fromType != 6 && gameIds.size() > 3) {
                return 3;
            }
            return gameIds.size();
        }

        final class TitleViewHolder extends RecyclerView.ViewHolder
        {

            ImageView iconView;
            TextView  nameView;

            public TitleViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_entrance);
                nameView = (TextView) itemView.findViewById(R.id.rv_entrance_name);
            }
        }
    }
}
