/*
 * Holds the tab list and the checked position, which onBindViewHolder reads to choose each item's
 * icon, text colour and selected state. setData only swaps the list; setCheck stores a position
 * and redraws every item. Clicks are passed to the listener by position, and the caller decides
 * what checking means.
 */
package com.baidu.yunapp.wk.module.game.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.model.CommonTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar: one item a tab, sharing the bar's width. The checked tab shows its selected icon
 * and colour; a click reports the tab's position.
 */
public class CommonBarAdapter extends RecyclerView.Adapter<CommonBarAdapter.BarHolder> {

    public interface BarSelectListener {
        void barClick(int position);
    }

    private final List<CommonTab> mData = new ArrayList<>();

    private BarSelectListener mListener;

    /**
     * -1 matches no position, so no tab is checked until setCheck is called.
     */
    private int mCheck = -1;

    /**
     * Does not notify the adapter, so the new tabs show only after a redraw, such as the one
     * setCheck triggers.
     */
    public void setData(List<CommonTab> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void setListener(BarSelectListener listener) {
        mListener = listener;
    }

    public void setCheck(int position) {
        mCheck = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public BarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each item gets an equal share of the width, e.g. 1080 px over 4 tabs gives 270 px;
        // max(1, size) avoids dividing by zero when there are no tabs. The width is set only when
        // a holder is created and is not redone on bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_bar, parent, false);
        // The bar spans the screen's width.
        view.getLayoutParams().width = parent.getResources().getDisplayMetrics().widthPixels
                / Math.max(1, mData.size());
        return new BarHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BarHolder holder, int position) {
        CommonTab tab = mData.get(position);
        boolean checked = position == mCheck;
        holder.icon.setImageResource(checked ? tab.getIconSelect() : tab.getIcon());
        // An Integer name is used as a string resource id; any other value is shown through
        // String.valueOf, so a null name reads "null".
        if (tab.getName() instanceof Integer) {
            holder.name.setText((Integer) tab.getName());
        } else {
            holder.name.setText(String.valueOf(tab.getName()));
        }
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                checked ? R.color.main_bar_icon_selected : R.color.main_bar_icon_unselected));
        holder.itemView.setSelected(checked);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than taken from bind, so it stays right
            // after items move; NO_POSITION, while the item is being removed, is ignored.
            int current = holder.getAdapterPosition();
            if (mListener != null && current != RecyclerView.NO_POSITION) {
                mListener.barClick(current);
            }
        });
    }

    static class BarHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        BarHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.bar_icon);
            name = itemView.findViewById(R.id.bar_name);
        }
    }
}
