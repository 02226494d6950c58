/*
 * Shows the message centre list. onCreate sets up the title bar and the RecyclerView with its
 * adapter, then loads the messages through MessageBoxManager on a background thread and hands them
 * back to the UI thread. show fills the adapter, toggles the empty text and scrolls to the message
 * whose id came in EXTRA_MSG_ID. A failed load is logged and shown as an empty list, not as an
 * error.
 */
package com.baidu.yunapp.wk.module.msgbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.R;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.DxTitleBar;

import lib.core.ui.titlebar.listener.BackStackListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The message centre: the device's messages from the message server, newest first, scrolled to
 * the message of {@link #EXTRA_MSG_ID} when given.
 */
public class MessageCenterActivity extends BaseActivity implements BackStackListener {
    private static final String TAG = "MessageCenterActivity";

    /** Extra: the id of the message to show. */
    public static final String EXTRA_MSG_ID = "extra.msgId";

    private RecyclerView mList;
    private TextView mEmpty;
    /**
     * Created with the activity and attached once in onCreate; each load only replaces its
     * contents through setMessages.
     */
    private final MessageAdapter mAdapter = new MessageAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgbox);

        DxTitleBar titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.msgbox_title);
        titleBar.setBackListener(this);
        titleBar.setTitleGravity(Gravity.CENTER);
        titleBar.setBackIcon(R.drawable.ic_back);

        mEmpty = (TextView) findViewById(R.id.msgbox_empty);
        mList = (RecyclerView) findViewById(R.id.msgbox_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(mAdapter);

        // Read on the UI thread before the task starts, so the later show call gets the same
        // value; null means there is no message to scroll to.
        final String msgId = getIntent().getStringExtra(EXTRA_MSG_ID);
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                List<MessageBoxManager.Message> messages;
                try {
                    messages = MessageBoxManager.loadMessages();
                } catch (Exception e) {
                    LogHelper.e(TAG, "loadMessages", e);
                    messages = new ArrayList<>();
                }
                final List<MessageBoxManager.Message> loaded = messages;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load can finish after the user has left; this skips touching the
                        // views of a finishing activity.
                        if (!isFinishing()) {
                            show(loaded, msgId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Scrolls to the first message with a matching id. Example: ids "a", "b", "c" with msgId "b"
     * give scrollToPosition(1). A null msgId matches none, since optString in Message.from never
     * returns null.
     */
    private void show(List<MessageBoxManager.Message> messages, String msgId) {
        mAdapter.setMessages(messages);
        mEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).id, msgId)) {
                mList.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }

    private static class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        private final List<MessageBoxManager.Message> mMessages = new ArrayList<>();

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * don't reach it; notifyDataSetChanged then redraws every row.
         */
        void setMessages(List<MessageBoxManager.Message> messages) {
            mMessages.clear();
            mMessages.addAll(messages);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msgbox_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            MessageBoxManager.Message message = mMessages.get(position);
            holder.mTitle.setText(message.title);
            // The time is ms since the epoch, shown in the device's default locale and time zone;
            // a new formatter is made on each bind.
            holder.mTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(message.time)));
            holder.mContent.setText(message.content);
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    /**
     * Finds the three text views once when the row is created, so binding does not search the
     * layout again.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mTime;
        final TextView mContent;

        MessageHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.msgbox_item_title);
            mTime = (TextView) view.findViewById(R.id.msgbox_item_time);
            mContent = (TextView) view.findViewById(R.id.msgbox_item_content);
        }
    }
}
