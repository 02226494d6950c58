/*
 * Shows a game's boost locations in a bottom sheet and reports the one the user picks. The list is
 * a single-column RecyclerView fed by BoosterLocationListAdapter, whose selection lambda closes
 * the sheet and then passes the location to the caller's Callback. Each call builds a new sheet.
 */
package com.baidu.gamebooster.boosterui.ui.dlg;

import android.app.Activity;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterui.ui.adapter.BoosterLocationListAdapter;
import com.cloudgame.boosterui.R;

import java.util.List;

public class BoosterLocationDialogManager {

    public static void showBottomDialog(@NonNull Activity context,
                                        @NonNull List<BoosterLocationConfig.BoosterLocation> locations,
                                        @NonNull IBoosterApp game,
                                        @NonNull Callback callback) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = context.getLayoutInflater().inflate(R.layout.layout_location_list,
                null);
        // A span count of 1 lays the locations out as a plain vertical list.
        final GridLayoutManager layoutManager =
                new GridLayoutManager(context, 1);
        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(layoutManager);
        BoosterLocationListAdapter adapter = new BoosterLocationListAdapter(context,
                                                                            locations,
                                                                            game,
                                                                            location -> {
            // Dismissing first means the callback runs with the sheet already closing; closing the
            // sheet without picking a location never reaches the callback.
            dialog.dismiss();
            callback.onResult(location);
        });
        listView.setAdapter(adapter);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Receives the chosen location; in this code it is called only from a selection in the list,
     * never on cancel.
     */
    public interface Callback {
        void onResult(BoosterLocationConfig.BoosterLocation location);
    }
}
