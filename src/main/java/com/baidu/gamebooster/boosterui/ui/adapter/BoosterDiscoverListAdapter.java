/*
 * Shows IShowItem entries in a RecyclerView, each bound through an AppViewHolder built from the
 * layout_app_item layout. Rows are replaced as a whole through refresh. Download events from the
 * view model's discover stream redraw only the row whose app matches. Both paths read the same
 * listEntities, so an event can only update a row that an earlier refresh put there. The
 * constructor asks for the fragment's view lifecycle owner, so it must run after the fragment's
 * view has been created.
 */
package com.baidu.gamebooster.boosterui.ui.adapter;

import androidx.lifecycle.Observer;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterui.app.BoosterListViewModel;
import com.baidu.gamebooster.boosterui.ui.viewholder.AppViewHolder;
import com.cloudgame.boosterui.R;

import java.util.ArrayList;
import java.util.List;

public class BoosterDiscoverListAdapter extends RecyclerView.Adapter<AppViewHolder> {

    private final Context context;

    private final BoosterListViewModel viewModel;

    private final Fragment fragment;

    private final List<IShowItem> listEntities = new ArrayList<>();

    public BoosterDiscoverListAdapter(Context context, Fragment fragment, BoosterListViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
        this.fragment = fragment;
        // The observer is bound to the fragment's view lifecycle, so it is removed when the view
        // (and this adapter with it) is destroyed.
        viewModel.observeDiscoverListDownloadEvent().observe(fragment.getViewLifecycleOwner(), new Event.EventObserver<>(new Observer<DownloadApp>() {
            @Override
            public void onChanged(@Nullable DownloadApp downloadApp) {
                // The view model finds the app among the current rows; a negative result means the
                // app is not shown, so nothing is redrawn.
                int index = viewModel.indexOfDownloadApp(listEntities, downloadApp);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
        }));

    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_item, parent, false);
        // Every holder this adapter creates gets this tag string; the other list adapter uses the
        // same layout with a different tag.
        return new AppViewHolder(view, context, fragment, viewModel, "booster_discover");
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        holder.bindViewState(listEntities.get(position));
    }

    @Override
    public int getItemCount() {
        return listEntities.size();
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's list, so later
     * changes to the argument do not reach the adapter. Every row is then rebound.
     */
    public void refresh(List<IShowItem> list) {
        listEntities.clear();
        listEntities.addAll(list);
        notifyDataSetChanged();
    }
}
