/*
 * Puts one of DownloadMgrActivity's adapters in a list view, which alternates with a loading bar
 * and an empty message. onCreateView wires the views and the adapter, and a subclass shows a
 * different list by overriding adapter(). refresh and updateProgress can be called before the view
 * exists, and both do nothing until it does.
 */
package com.baidu.gamebox.module.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yunapp.R;
import com.daldato.common.ui.fragment.BaseFragment;

/**
 * The ongoing tab: the download list of DownloadMgrActivity, with the loading progress until it
 * is there.
 */
public class OngoingFragment extends BaseFragment {

    /**
     * Set in onCreateView and null before it. refresh and updateProgress use that null as their
     * not-ready check.
     */
    private ListView list;
    private ProgressBar loading;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        list = view.findViewById(R.id.list);
        loading = view.findViewById(R.id.loading);
        empty = view.findViewById(R.id.empty);
        empty.setText(R.string.download_ongoing_empty);
        // adapter() is called here, so a subclass's override decides the list. The cast inside it
        // requires the fragment to be attached to DownloadMgrActivity.
        list.setAdapter(adapter());
        return view;
    }

    protected DownloadAdapter adapter() {
        return ((DownloadMgrActivity) requireActivity()).downloadAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes empty versus list each time the tab comes back, because the adapter may have
        // changed while the tab was away.
        refresh();
    }

    /**
     * Shows the list, or that it is empty.
     */
    public void refresh() {
        if (list == null) {
            return;
        }
        // Every refresh hides the loading bar, even while a load is still running. updateProgress
        // shows it again for values below 100.
        loading.setVisibility(View.GONE);
        // Example: an adapter with 0 rows shows the empty text and hides the list. With 3 rows it
        // does the reverse.
        boolean none = adapter().getCount() == 0;
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
        list.setVisibility(none ? View.GONE : View.VISIBLE);
    }

    public void updateProgress(int percent) {
        if (loading != null) {
            // Example: percent 40 shows the bar at 40, and 100 or more hides it. The value is not
            // clamped.
            loading.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
            loading.setProgress(percent);
        }
    }
}
