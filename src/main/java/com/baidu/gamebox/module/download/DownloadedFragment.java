/*
 * Shows the activity's install adapter with the ongoing tab's layout, loading bar and refresh
 * logic, and replaces the empty-list text with the downloaded one.
 */
package com.baidu.gamebox.module.download;

import android.view.View;

import com.baidu.yunapp.R;

/**
 * The downloaded tab: the finished APKs of DownloadMgrActivity.
 */
public class DownloadedFragment extends OngoingFragment {

    @Override
    protected DownloadAdapter adapter() {
        return ((DownloadMgrActivity) requireActivity()).installAdapter;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // The parent's onCreateView has already set the ongoing empty text, so this call runs
        // after it and overwrites it.
        super.onViewCreated(view, savedInstanceState);
        ((android.widget.TextView) view.findViewById(R.id.empty)).setText(R.string.download_downloaded_empty);
    }
}
