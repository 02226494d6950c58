/*
 * Lists the booster locations for one app, marks the app's current location and passes a tapped
 * row to the dialog manager's callback. The constructor fixes the rows once: convertLocation2List
 * filters and orders the configured locations by the app's own location keys, or falls back to the
 * full configured list. Each bind compares a row's key with app.getBoosterLocation(), so the mark
 * follows whatever the app reports at bind time. The adapter never changes the selection itself.
 */
package com.baidu.gamebooster.boosterui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamebooster.boosterengine.booster.data.bean.BaseApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterui.ui.dlg.BoosterLocationDialogManager;
import com.cloudgame.boosterui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoosterLocationListAdapter extends RecyclerView.Adapter<BoosterLocationListAdapter.ViewHolder> {

    private final List<BoosterLocationConfig.BoosterLocation> boosterLocations;

    private final IBoosterApp app;

    private final Context context;

    private final BoosterLocationDialogManager.Callback callback;

    public BoosterLocationListAdapter(@NonNull Context context,
                                      @NonNull List<BoosterLocationConfig.BoosterLocation> boosterLocations,
                                      @NonNull IBoosterApp app,
                                      @NonNull BoosterLocationDialogManager.Callback callback) {
        this.context = context;
        // The list is built once here and not changed afterwards, which keeps the positions
        // captured by click listeners valid.
        this.boosterLocations = convertLocation2List(app, boosterLocations);
        this.callback = callback;
        this.app = app;
    }

    /**
     * Maps each configured key to its location, then walks the app's keys in their own order and
     * keeps each key that has a configured entry. For example, configured A, B, C and app keys C,
     * X, A give C, A: X has no entry, and B is not listed by the app. If a configured key repeats,
     * the later entry wins in the map. A key repeated in the app's list gives a repeated row.
     */
    private List<BoosterLocationConfig.BoosterLocation> convertLocation2List(IBoosterApp app, List<BoosterLocationConfig.BoosterLocation> boosterLocations) {
        List<BoosterLocationConfig.BoosterLocation> list = new ArrayList<>();
        if (app instanceof BaseApp) {
            Map<String, BoosterLocationConfig.BoosterLocation> locationMap = new HashMap<>();
            for (int i = 0, size = boosterLocations.size(); i < size; i++) {
                locationMap.put(boosterLocations.get(i).key, boosterLocations.get(i));
            }

            List<String> locations = ((BaseApp) app).locations;
            for (String s : locations) {
                BoosterLocationConfig.BoosterLocation location = locationMap.get(s);
                if (location != null) {
                    list.add(location);
                }
            }
        }
        // An empty result falls back to the list that was passed in, unfiltered. This happens when
        // the app is not a BaseApp or when none of its keys match.
        return list.size() != 0 ? list : boosterLocations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_location_item, parent, false);
        return new BoosterLocationListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.name.setText(boosterLocations.get(position).name);
        if (boosterLocations.get(position).key.equals(app.getBoosterLocation())) {
            holder.check.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#FF02BFCF"));
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
            // shift between selected and unselected rows.
            holder.check.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(Color.parseColor("#FF333333"));
        }
        // The listener keeps the position from this bind, which the lint suppression allows. The
        // position stays correct because the list never changes after construction.
        holder.location_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(boosterLocations.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return boosterLocations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout location_item;
        private final TextView name;
        private final ImageView check;

        public ViewHolder(View view) {
            super(view);
            location_item = view.findViewById(R.id.location_item);
            name = view.findViewById(R.id.location_name);
            check = view.findViewById(R.id.select_location);
        }
    }
}
