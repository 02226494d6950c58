/*
 * Shows a titled section of game covers: the home_layout_item layout is inflated into this
 * FrameLayout, and GoodAdapter turns the public gameIds list into cover cards by looking up each
 * id through GameManager when the card is bound. getItemWidth sizes three covers per row from the
 * screen width, and GoodSpacingDecoration shifts each column left by a multiple of its spacing.
 * initView only inflates the layout and finds the views. Callers attach the adapter and the layout
 * manager to recyclerView and fill gameIds before any items appear.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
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
import com.baidu.yunapp.wk.module.game.GameDetailActivity;
import com.baidu.yunapp.wk.module.game.GameManager;
import com.baidu.yunapp.wk.module.game.bean.GameModels.GameInfo;
import com.baidu.yunapp.wk.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.d.a.g;
import com.bumptech.glide.load.d.a.t;
import com.daldato.optimizer.common.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodView
        extends FrameLayout
{

    public RecyclerView      recyclerView;
    public GoodAdapter       adapter;
    /**
     * Game ids shown in list order; the adapter reads this list on every count and bind, so a
     * caller that changes it must notify the adapter afterwards.
     */
    public List<Integer>     gameIds   = new ArrayList<Integer>();
    public TextView          titleView;
    public GridLayoutManager gridLayoutManager;

    public HomeGoodView(Context context)
    {
        super(context);
        initView(context);
    }

    public HomeGoodView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's root becomes a child of this view;
     * findViewById returns null if the layout lacks an id.
     */
    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item, this,
                true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_apps);
        titleView = (TextView) findViewById(R.id.tv_layout_title);
    }

    /**
     * An inner, non-static class, so it reads gameIds and getContext() from the enclosing
     * HomeGoodView; each item is one GameInfo looked up by id at bind time.
     */
    public final class GoodAdapter extends RecyclerView.Adapter
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_good_item,
                    parent, false);
            // The item width is half of what remains after the side padding and one cover width.
            // For example, with a 1080px screen, a_2.a(...,30) giving 90 and getItemWidth giving
            // 315, the width is (1080 - 90 - 315) / 2 = 337.
            viewItem.setLayoutParams(new ViewGroup.LayoutParams((ScreenUtil.getScreenWidth(parent
                    .getContext()) - a_2.a(getContext(), 30) - getItemWidth()) / 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new GoodViewHolder(viewItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            GoodViewHolder h = (GoodViewHolder) holder;
            // When no GameInfo is found the holder's text, cover and click listener are cleared.
            final GameInfo info = GameManager.getInstance(getContext()).getGameInfo(gameIds.get
                    (position));
            if (info != null) {
                // The cover's width is set to getItemWidth on every bind, which is the same value
                // the item width calculation subtracts.
                ViewGroup.LayoutParams params = h.coverView.getLayoutParams();
                params.width = getItemWidth();
                h.coverView.setLayoutParams(params);

                h.nameView.setText(info.name);
                h.scoreView.setText(getContext().getString(R.string.hot_game_score, String.valueOf
                        (info.score)));
                // Glide is bound to the application context, so the request is not tied to the
                // lifecycle of the screen that hosts this view.
                Glide.with(AppContextHolder.appContext)
                     .load(info.coverUrl)
                     .a(R.drawable.image_load_default_drawable)
                     .b(R.drawable.image_load_default_drawable)
                     .d()
                     .a(new Transformation[]{new g(), new t((int) getContext().getResources()
                             .getDimension(R.dimen.cover_radius))})
                     .into(h.coverView);
                // The listener captures this bind's info; a recycled holder only drops it when it
                // is rebound, as the else branch does by clearing it.
                h.itemView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getContext(), GameDetailActivity.class);
                        // GameDetailActivity receives the game under the key game_id.
                        intent.putExtra("game_id", info.gameId);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                h.nameView.setText(null);
                h.scoreView.setText(null);
                // Loading a null model still runs a request on the cover, which replaces any image
                // left from this holder's previous binding.
                Glide.with(AppContextHolder.appContext)
                     .load((String) null)
                     .a(R.drawable.image_load_default_drawable)
                     .b(R.drawable.image_load_default_drawable)
                     .into(h.coverView);
                h.itemView.setOnClickListener(null);
            }
        }

        // three covers per row, minus the side paddings and the gap between covers
        public int getItemWidth()
        {
            // For example, with a 1080px screen and a_2.a returning 90 for 30 and 15 for 5, the
            // width is (1080 - 90) / 3 - 15 = 330 - 15 = 315, using integer division.
            return (ScreenUtil.getScreenWidth(getContext()) - a_2.a(getContext(), 30)) / 3
                    - a_2.a(getContext(), 5);
        }

        @Override
        public int getItemCount()
        {
            // The count follows gameIds directly, so ids whose GameInfo is missing still take a
            // slot and bind as blank cards.
            return gameIds.size();
        }

        final class GoodViewHolder extends RecyclerView.ViewHolder
        {

            TextView  scoreView;
            ImageView coverView;
            TextView  nameView;

            public GoodViewHolder(View itemView)
            {
                super(itemView);
                scoreView = (TextView) itemView.findViewById(R.id.game_score);
                coverView = (ImageView) itemView.findViewById(R.id.cover_img);
                nameView = (TextView) itemView.findViewById(R.id.game_name);
            }
        }
    }

    /**
     * Spacing is taken in whatever units the caller passes. Positions 0, 3 and 6 get no left
     * offset, 1, 4 and 7 get spacing, and 2, 5 and 8 get twice spacing, while every item gets the
     * same bottom gap.
     */
    public final class GoodSpacingDecoration extends RecyclerView.ItemDecoration
    {

        private int spacing;

        public GoodSpacingDecoration(int spacing)
        {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state)
        {
            // left offset grows with the column index in a three-column grid
            if (parent.getChildAdapterPosition(view) % 3 == 0) {
                outRect.left = 0;
            } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                outRect.left = spacing;
            } else {
                outRect.left = spacing * 2;
            }
            outRect.bottom = a_2.a(getContext(), 10);
        }
    }

}
