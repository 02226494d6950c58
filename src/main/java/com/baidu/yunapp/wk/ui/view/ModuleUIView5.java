/*
 * Shows one home module as a titled horizontal row of at most six cover tiles, plus a show-all
 * link. refresh copies the module's items into the shared games list, sizes the view and makes the
 * inner adapter rebind. Each tile is inflated from cover_item_h at a fixed size and filled by
 * GirdItem1 with the item and the current tab. The show-all link stores the tab on
 * WKGameItemYAdapter's companion and opens GameListActivity, and any exception during refresh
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
import com.baidu.yunapp.wk.module.game.fragment.item.GirdItem1;
import com.baidu.yunapp.wk.module.game.list.WKGameYAdapter;
import com.baidu.yunapp.wk.module.game.model.ModuleConfig;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;

import java.util.ArrayList;
import java.util.List;

public class ModuleUIView5 extends FrameLayout {
    /**
     * Shared with the adapter and refilled in place by refresh, so the adapter always reads the
     * latest items through the same list.
     */
    public List<ModuleItemDetail> games = new ArrayList<>();

    public TextView mTitle;
    public View mShowAll;
    public RecommendAdapter mEntranceAdapter;
    public LayoutConfig.ModuleTab moduleTab;
    public ModuleUIView5(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ModuleUIView5(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from both constructors, so the row, title and link exist before refresh. Nested
     * scrolling is disabled and the row's own size is treated as fixed.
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
     * If layout.getList() returns null, addAll throws, and the catch below collapses the view to
     * zero height.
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

            // Tied to the adapter's cap of six: 7 or more items show the link, 6 or fewer hide it.
            if (games.size() > 6) {
                mShowAll.setVisibility(VISIBLE);
            } else {
                mShowAll.setVisibility(GONE);
            }

            // Replaced on each refresh. The title uses this call's layout, and the tab is read
            // from the field when clicked.
            mShowAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WKGameYAdapter.Companion.setTab(ModuleUIView5.this.moduleTab);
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_item_h,
                    parent, false);
            // Tiles are a fixed 118dp wide, with height in a 196:220 ratio to the width,
            // regardless of screen width. At density 3 the width is 354px and the height is 354 *
            // 196 / 220 = 315 after integer division.
            int itemHeight = DensityUtil.dpToPx(getContext(), 98) + DensityUtil.dpToPx(getContext(),20);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemHeight,itemHeight * (196) / (220));
            view.setLayoutParams(lp);
            return new RecommendHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
            View iv = holder.itemView;
            ModuleItemDetail data = games.get(position);
            // Binding is handed off with the tile view and the tab stored by the latest refresh.
            GirdItem1.INSTANCE.itemData(data, iv, moduleTab);
        }

        @Override
        public int getItemCount() {
            // Caps the row at six tiles, keeping position within games.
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
