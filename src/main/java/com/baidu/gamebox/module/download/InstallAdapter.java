/*
 * Lists finished downloads with the progress bar hidden and one button per row: install for an
 * item that is not installed, open for an installed one. setItems keeps only the first of the two
 * lists it is given and replaces what the adapter held before.
 */
package com.baidu.gamebox.module.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.yunapp.R;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.utils.PackageUtils;

import java.util.List;

/**
 * The finished APKs: install the ones not installed, open the installed ones.
 */
public class InstallAdapter extends DownloadAdapter {

    public InstallAdapter(Context context, DownloadManager manager) {
        super(context, manager);
    }

    /**
     * Takes the install list (the first one).
     */
    @Override
    public void setItems(List<DownloadItem> installItems, List<DownloadItem> downloadItems) {
        // Clears first, so a null install list leaves the tab empty instead of showing old rows.
        // The second list is never read.
        items.clear();
        if (installItems != null) {
            items.addAll(installItems);
        }
    }

    @Override
    protected void bind(final DownloadItem item, TextView status, ProgressBar bar, Button action) {
        // Finished items have no progress to show.
        bar.setVisibility(View.GONE);
        // Any status other than STATUS_INSTALLED is treated as ready to install.
        final boolean installed = item.status == DownloadItem.STATUS_INSTALLED;
        status.setText(installed ? R.string.download_install_state_installed : R.string.download_install_state_ready);
        action.setVisibility(View.VISIBLE);
        action.setText(installed ? R.string.download_action_open : R.string.download_action_install);
        // The listener captures installed at bind time, so a tap acts on the state the row
        // currently shows.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installed) {
                    PackageUtils.launchApp(context, item.info.pkgName);
                } else {
                    DownloadHelper.install(context, item.info);
                }
            }
        });
    }
}
