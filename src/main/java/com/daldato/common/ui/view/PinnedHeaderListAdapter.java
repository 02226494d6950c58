package com.daldato.common.ui.view;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of list adapters whose section headers stay pinned at the top of the list.
 */
public abstract class PinnedHeaderListAdapter extends BaseAdapter {

    protected final Context mContext;

    public PinnedHeaderListAdapter(Context context) {
        mContext = context;
    }
}
