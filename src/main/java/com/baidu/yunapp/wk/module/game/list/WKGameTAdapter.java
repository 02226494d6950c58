package com.baidu.yunapp.wk.module.game.list;

import android.content.Context;

import androidx.annotation.NonNull;

import com.baidu.yunapp.wk.ui.view.WKGameItemTView;
import com.baidu.yunapp.wk.ui.view.WKGameItemYView;

/**
 * The rows of a list of new games: like WKGameYAdapter, each row also showing when the game was
 * updated.
 */
public class WKGameTAdapter extends WKGameYAdapter {

    public WKGameTAdapter(Context context) {
        super(context);
    }

    @Override
    protected WKGameItemYView createItem() {
        return new WKGameItemTView(getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull GameHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((WKGameItemTView) holder.getItem()).showTimeline(true);
    }
}
