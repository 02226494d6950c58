/*
 * Shows one home module as a titled horizontal row of at most six game tiles, plus a show-all
 * link. refresh copies the module's items into the shared games list, sizes the view and makes the
 * inner adapter rebind. The adapter reads games for its count and for each tile, which it builds
 * as a WKGameItemVView sized from the screen width. The show-all link stores the tab on
 * WKGameItemYAdapter's companion before opening GameListActivity, and any exception during refresh
 * collapses the view to zero height.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.display.app.android.ext.DensityUtil;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.GameListActivity;
import com.baidu.yunapp.wk.module.game.list.WKGameYAdapter;
import com.baidu.yunapp.wk.module.game.model.ModuleConfig;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;
import com.baidu.yunapp.wk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ModuleUIView3 extends FrameLayout {
    /**
     * Shared with the adapter and refilled in place by refresh, so the adapter always reads the
     * latest items without being handed a new list.
     */
    public List<ModuleItemDetail> games = new ArrayList<>();

    public TextView mTitle;
    public View mShowAll;
    public RecommendAdapter mEntranceAdapter;
    public LayoutConfig.ModuleTab moduleTab;

    public ModuleUIView3(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ModuleUIView3(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from both constructors, so mItems, mTitle and mShowAll exist before refresh is called.
     * Nested scrolling is turned off so the row does not join its parent's nested scrolling.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item, this, true);
        RecyclerView mItems = findViewById(com.baidu.yunapp.R.id.mItems);
        mTitle = findViewById(com.baidu.yunapp.R.id.mTitle);
        mShowAll = findViewById(com.baidu.yunapp.R.id.mRight);
        LinearLayoutManager entranceLayoutManager = new LinearLayoutManager(context);
        entranceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEntranceAdapter = new RecommendAdapter();
        mItems.setLayoutManager(entranceLayoutManager);
        mItems.setAdapter(mEntranceAdapter);
        mItems.setNestedScrollingEnabled(false);
        mItems.setHasFixedSize(true);
    }

    /**
     * If layout.getList() returns null, addAll throws, and the catch below turns that into a
     * zero-height view.
     */
    public void refresh(ModuleConfig layout, LayoutConfig.ModuleTab moduleTab) {
        try {

            this.moduleTab = moduleTab;
            games.clear();
            games.addAll(layout.getList());
            ViewGroup.LayoutParams  params;

            // An empty module gets height 0, which hides it while keeping it in the parent.
            if(games != null && games.size() > 0) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else{
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            setLayoutParams(params);

            if (mEntranceAdapter != null) {
                mEntranceAdapter.notifyDataSetChanged();
            }
            // Matches the adapter's cap of six: with 7 items the row shows 6 and the link appears,
            // while with 6 items the link is gone.
            if (games != null && games.size() > 6) {
                mShowAll.setVisibility(VISIBLE);
            } else {
                mShowAll.setVisibility(GONE);
            }
            // Replaced on every refresh. The title comes from this call's layout, while the tab is
            // read from the field at click time.
            mShowAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WKGameYAdapter.Companion.setTab(ModuleUIView3.this.moduleTab);
                    Intent intent = new Intent(getContext(), GameListActivity.class);
                    intent.putExtra("extra.title", layout.getModuleName() + "&&&" + layout.getModuleTab() + layout.getModuleUi());
                    intent.putExtra("extra.type", 7);
                    getContext().startActivity(intent);
                }
            });

            mTitle.setVisibility(VISIBLE);
            mTitle.setText(layout.getModuleName());
        } catch (Throwable e){
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }


    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder> {

        private RecommendAdapter() {}

        @NonNull
        @Override
        public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout view = new WKGameItemVView(parent.getContext());
            // Fits four tiles across the screen less 30dp, and falls back to three when a quarter
            // would be under 60dp. At density 3 and 1080px: 1080 - 90 = 990, and 990 / 4 - 20 =
            // 227, which is at least 180, so four fit. At 720px: 630 / 4 - 20 = 137 is under 180,
            // so the width becomes 630 / 3 - 20 = 190.
            int screenWidth = UiUtils.getScreenWidth(parent.getContext()) - DensityUtil.dpToPx(getContext(), 30);
            int width =  screenWidth / 4 - 20;
            if(width < DensityUtil.dpToPx(getContext(), 60)) {
                width = screenWidth / 3 - 20;
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecommendHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates WKGameItemVView tiles.
            WKGameItemVView iv = (WKGameItemVView) holder.itemView;
            ModuleItemDetail data = games.get(position);
            iv.setGameInfo(data, moduleTab);
        }

        @Override
        public int getItemCount() {
            // Caps the row at six tiles however many items the module has, so position always
            // stays inside games.
            if (games.size() > 6) {
                return 6;
            } else {
                return games.size();
            }
        }

        public class RecommendHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView name;

            public RecommendHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(com.baidu.yunapp.R.id.mItemIcon);
                name = itemView.findViewById(com.baidu.yunapp.R.id.mItemName);
            }
        }
    }
}
