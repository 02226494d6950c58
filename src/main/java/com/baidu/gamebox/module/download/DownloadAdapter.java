/*
 * List adapter over the download items it is given. Rows are rebuilt from each item's fields and
 * its DownloadInfo state on every notifyDataSetChanged. The row button pauses or resumes the
 * download through the DownloadManager passed in. Install results only change an item's status
 * field, matched by package name.
 */
package com.baidu.gamebox.module.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.yunapp.R;
import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ongoing downloads: name, size, progress with speed or state, and a pause / resume button.
 */
public class DownloadAdapter extends BaseAdapter {

    protected final Context context;
    protected final DownloadManager manager;
    protected final List<DownloadItem> items = new ArrayList<>();

    public DownloadAdapter(Context context, DownloadManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * Takes the download list (the second one).
     */
    public void setItems(List<DownloadItem> installItems, List<DownloadItem> downloadItems) {
        // Only the download list is kept; the install list is not read, and null leaves the
        // adapter empty. No refresh is triggered here, so the caller notifies when it wants the
        // rows redrawn.
        items.clear();
        if (downloadItems != null) {
            items.addAll(downloadItems);
        }
    }

    public void updateItem(DownloadItem item) {
        // Refreshes only when the item is one of those shown, compared by equals.
        if (items.contains(item)) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(DownloadItem item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void onInstallResult(String project, String pkg, boolean success, boolean successExtra) {
        for (DownloadItem item : items) {
            // Every item with that package is updated, and a refresh is posted once per match;
            // items without a package name are skipped.
            if (item.info.pkgName != null && item.info.pkgName.equals(pkg)) {
                item.status = success ? DownloadItem.STATUS_INSTALLED : DownloadItem.STATUS_INSTALLABLE;
                notifyDataSetChanged();
            }
        }
    }

    public void onPackageChanged(String pkg, boolean installed) {
        // A package added counts as installed, and a removed one as installable again.
        onInstallResult(null, pkg, installed, installed);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).info.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field is set again below, including making
        // the progress bar visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
        final DownloadItem item = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(item.label);
        ((TextView) view.findViewById(R.id.info)).setText(item.sizeText);
        ProgressBar bar = view.findViewById(R.id.progress);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(item.progress);
        Button action = view.findViewById(R.id.action);
        bind(item, (TextView) view.findViewById(R.id.status), bar, action);
        return view;
    }

    protected void bind(final DownloadItem item, TextView status, ProgressBar bar, Button action) {
        final DownloadInfo info = item.info;
        // Pending counts as running, so its button offers pause.
        boolean running = info.state == DownloadInfo.STATE_RUNNING || info.state == DownloadInfo.STATE_PENDING;
        if (info.state == DownloadInfo.STATE_DONE) {
            status.setText(R.string.download_state_done);
        } else if (running) {
            status.setText(context.getString(R.string.download_state_running, item.progress,
                    FormatUtils.formatSize(item.speed)));
        } else {
            status.setText(info.state == DownloadInfo.STATE_FAILED ? R.string.download_state_failed
                    : R.string.download_state_paused);
        }
        // A finished download has no action; failed and paused ones offer resume.
        action.setVisibility(info.state == DownloadInfo.STATE_DONE ? View.GONE : View.VISIBLE);
        action.setText(running ? R.string.download_action_pause : R.string.download_action_resume);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at tap time instead of using running from bind time. A
                // download whose state changed since the row was drawn is therefore handled by its
                // current state.
                if (info.state == DownloadInfo.STATE_RUNNING || info.state == DownloadInfo.STATE_PENDING) {
                    manager.pause(info);
                } else {
                    manager.resume(info);
                }
                notifyDataSetChanged();
            }
        });
    }
}
