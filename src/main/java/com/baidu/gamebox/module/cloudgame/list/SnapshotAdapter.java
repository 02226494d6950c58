/*
 * Shows snapshot images in a RecyclerView. Each image sits in a fixed-size ImageView that the
 * adapter builds in code and fills through ImageDownloader from the URL at its position.
 */
package com.baidu.gamebox.module.cloudgame.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.utils.DisplayUtils;

import java.util.List;

/**
 * A game's snapshots, side by side.
 */
public class SnapshotAdapter extends RecyclerView.Adapter<SnapshotAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list need a notify call before the
     * view sees them.
     */
    private final List<String> urls;
    private final ImageDownloader images;

    public SnapshotAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        this.images = new ImageDownloader(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 120 by 200 dp converted to pixels and truncated to int; viewType is ignored because
        // every item is the same.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) DisplayUtils.dpToPx(context, 120),
                (int) DisplayUtils.dpToPx(context, 200)));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder around an ImageView.
        images.download(urls.get(position), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }
}
