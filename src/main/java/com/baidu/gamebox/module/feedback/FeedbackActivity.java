/*
 * Builds the feedback form: onCreate restores the saved draft and onPause saves it. send submits
 * the text with the type, age and gender and the launching intent's package and device id as
 * extras. The send button stays disabled until the sender's callback; on success the form is
 * cleared and the history reloaded. The history is rebuilt from the local feedback store, marking
 * topics read, and again whenever TopicNotifier's reply listeners fire between onCreate and
 * onDestroy.
 */
package com.baidu.gamebox.module.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.feedback.FeedbackSender;
import app.feedback.db.FeedbackDataSource;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.R;
import com.daldato.feedback.FeedbackReceiver;
import com.daldato.feedback.model.FeedBackReply;
import com.daldato.feedback.model.FeedBackTopic;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.utils.NotificationUtils;

import feedback.provider.TopicNotifier;

import java.util.HashMap;

/**
 * The feedback screen: the problem's type, the feedback and a contact, age and gender; the draft
 * is kept while the screen is away. Sent feedbacks are listed below with the server's replies.
 * Opened from the older shell's drawer (FeedbackLauncher), a game's feedback (FeedBackManager,
 * with the game's package, device and screenshot) and the new-replies notification.
 */
public class FeedbackActivity extends BaseActivity implements TopicNotifier.TopicListener {

    private NewFeedbackFrameView mForm;
    private FeedbackSpinnerFrameView mSpinners;
    private GBRadioGroup mTypes;
    private TextView mHistory;
    private Button mSend;
    /**
     * Index of the chosen problem type, or -1 for none. Only a value of 0 or more is sent.
     */
    private int mType = -1;
    /**
     * Local store of sent topics and their replies, read by showHistory.
     */
    private FeedbackDataSource mStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_feedback_activity);
        mForm = findViewById(R.id.feedback_form);
        mSpinners = findViewById(R.id.feedback_spinners);
        mTypes = findViewById(R.id.feedback_types);
        mHistory = findViewById(R.id.feedback_history);
        mSend = findViewById(R.id.feedback_send);
        mStore = new FeedbackDataSource(getApplicationContext());

        // Restores the draft saved in onPause, so typed text survives leaving and reopening the
        // screen.
        mForm.restoreInputs();
        mSpinners.restoreSelection();
        mTypes.setOnItemClickListener(new GBRadioGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is used directly as the type value that is sent.
                mType = position;
            }
        });
        findViewById(R.id.feedback_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Registers with the reply listeners. If get("reply") returned null, this line would
        // throw. The matching removal is in onDestroy.
        TopicNotifier.getInstance().listeners.get("reply").add(this);
        // Dismisses the new-replies notification, since the replies are shown just below.
        NotificationUtils.cancel(this, FeedbackReceiver.NOTIFICATION_ID);
        showHistory();
    }

    private void clear() {
        mForm.clearInputs();
        mSpinners.clearSelection();
        // clearSelection resets the stored choice; restoring it puts the buttons' titles back.
        mSpinners.restoreSelection();
        // Unchecks each type button by hand. The cast assumes every child of the group is a
        // GBRadioView.
        for (int i = 0; i < mTypes.getChildCount(); i++) {
            ((GBRadioView) mTypes.getChildAt(i)).setChecked(false);
        }
        // Resetting the type makes the next send leave it out.
        mType = -1;
    }

    private void send() {
        // The text is trimmed, so feedback made only of whitespace counts as empty and is refused.
        String advise = mForm.getFeedback().toString().trim();
        if (TextUtils.isEmpty(advise)) {
            ToastUtils.toast(this, R.string.feedback_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Fields that were not filled in are left out of the map rather than sent with empty
        // values.
        HashMap<String, String> extras = new HashMap<>();
        if (mType >= 0) {
            extras.put("type", String.valueOf(mType));
        }
        if (mSpinners.hasAge()) {
            extras.put("age", String.valueOf(mSpinners.getAge()));
        }
        if (mSpinners.hasGender()) {
            extras.put("gender", String.valueOf(mSpinners.getGender()));
        }
        // The package and device id come only from FeedBackManager's launch. When the screen is
        // opened from the drawer or the notification, they are absent and left out.
        putExtra(extras, "pkg", FeedBackManager.EXTRA_PKG);
        putExtra(extras, "deviceId", FeedBackManager.EXTRA_DEVICE_ID);
        // Disabled so a second send cannot start while this one is pending. The callback
        // re-enables it.
        mSend.setEnabled(false);
        // The screenshot path is null when the screen was not opened for a game.
        new FeedbackSender(this).send(DeviceUtils.getCUID(), advise, mForm.getContact().toString().trim(), extras,
                getIntent().getStringExtra(FeedBackManager.EXTRA_SCREENSHOT), new FeedbackSender.Callback() {
                    @Override
                    public void onSent(boolean sent) {
                        // The callback can arrive after the screen is closing. In that case its
                        // views are left alone.
                        if (isFinishing()) {
                            return;
                        }
                        mSend.setEnabled(true);
                        if (sent) {
                            // Only a successful send clears the form. After a failure the draft
                            // stays so it can be sent again.
                            clear();
                            showHistory();
                        }
                        ToastUtils.toast(FeedbackActivity.this,
                                sent ? R.string.feedback_sent : R.string.feedback_send_failed, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Copies an intent string extra into the map under a different name, and only when it is
     * present.
     */
    private void putExtra(HashMap<String, String> extras, String name, String extra) {
        String value = getIntent().getStringExtra(extra);
        if (value != null) {
            extras.put(name, value);
        }
    }

    /**
     * Lists the sent feedbacks, each with its replies; the replies count as read from here on.
     */
    private void showHistory() {
        String userId = DeviceUtils.getCUID();
        StringBuilder text = new StringBuilder();
        // Each topic's replies are queried and then filtered again by feedBackId, so only that
        // topic's replies are listed under it.
        for (FeedBackTopic topic : mStore.queryTopics(userId, 0)) {
            text.append(getString(R.string.feedback_history_item, topic.content)).append('\n');
            for (FeedBackReply reply : mStore.queryReplies(userId, topic.feedBackId, null)) {
                if (reply.feedBackId == topic.feedBackId) {
                    text.append(getString(R.string.feedback_history_reply, reply.content)).append('\n');
                }
            }
            // Only topics with unread replies are saved, which avoids a write for every topic.
            // From here on those replies count as read.
            if (topic.unread > 0) {
                topic.unread = 0;
                mStore.saveTopic(topic);
            }
        }
        // trim drops the final newline. With no topics the view is empty.
        mHistory.setText(text.toString().trim());
    }

    @Override
    public void onChanged() {
        // The listener may be called off the main thread, so the rebuild is posted to the UI
        // thread. A finishing activity skips it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showHistory();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is saved on every pause. After clear, the next pause stores the emptied
        // fields.
        mForm.saveInputs();
        mSpinners.saveSelection();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the add in onCreate, so the notifier no longer holds this activity.
        TopicNotifier.getInstance().listeners.get("reply").remove(this);
        super.onDestroy();
    }
}
