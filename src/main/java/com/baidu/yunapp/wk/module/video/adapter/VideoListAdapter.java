/*
 * Keeps the feed's VideoItem list and turns it into rows. Both load methods filter a page through
 * newOnes by id, splice what is left in at the top or the bottom, and report exactly that range to
 * RecyclerView, so only the new rows change. Holders are inflated with the XRecyclerView's context
 * and are given this adapter. Binding passes the position and its item to the holder.
 */
package com.baidu.yunapp.wk.module.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.video.holder.CommonVideoItemHolder;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The video feed's items, newest first. A page from a refresh goes on top, one from load-more at
 * the bottom; a video already in the list is not added twice.
 */
public class VideoListAdapter extends RecyclerView.Adapter<CommonVideoItemHolder> {

    private final XRecyclerView mRecyclerView;
    private final List<VideoItem> mItems = new ArrayList<>();

    public VideoListAdapter(XRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void clearListData() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The set starts with the ids already listed, and Set.add returns false for any id it already
     * holds. That drops items already shown and also repeats within the same page; for example,
     * listed {1,2} with page [2,3,3] gives [3]. The page's order is kept.
     */
    private List<VideoItem> newOnes(List<VideoItem> items) {
        Set<Integer> known = new HashSet<>();
        for (VideoItem item : mItems) {
            known.add(item.id);
        }
        List<VideoItem> fresh = new ArrayList<>();
        for (VideoItem item : items) {
            if (known.add(item.id)) {
                fresh.add(item);
            }
        }
        return fresh;
    }

    public void appendListDataHead(List<VideoItem> items) {
        List<VideoItem> fresh = newOnes(items);
        mItems.addAll(0, fresh);
        // Inserting at 0 moves every old row down by fresh.size(), so the range starts at 0.
        notifyItemRangeInserted(0, fresh.size());
    }

    public void appendListDataTail(List<VideoItem> items) {
        List<VideoItem> fresh = newOnes(items);
        // start is read before addAll: with 5 rows and 3 new ones, the range reported covers rows
        // 5 to 7.
        int start = mItems.size();
        mItems.addAll(fresh);
        notifyItemRangeInserted(start, fresh.size());
    }

    public VideoItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public CommonVideoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mRecyclerView.getContext())
                .inflate(R.layout.layout_video_list_item, parent, false);
        CommonVideoItemHolder holder = new CommonVideoItemHolder(mRecyclerView.getContext(), view);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonVideoItemHolder holder, int position) {
        holder.onBind(position, mItems.get(position));
    }
}
