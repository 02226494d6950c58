package com.baidu.yunapp.wk.module.game.queue;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamebox.common.utils.UnitFormatUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo.Status;
import com.bumptech.glide.Glide;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

/**
 * The page the floating queue bar opens: the queued game, where its queue stands, and buttons to
 * enter the game once a device is held or to leave the queue. Closes when there is no queue or it
 * was left.
 */
public class GameQueueStatusActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GameQueueStatusActivity";

    public static final String PLAY_FROM = "queue_join";

    private ImageView mIcon;
    private TextView mName;
    private TextView mStatusText;
    private View mEnterButton;
    private View mQuitButton;

    /** Held here: GameQueueManager keeps its callbacks weakly. */
    private final GameQueueManager.Callback mQueueCallback = new GameQueueManager.Callback() {
        @Override
        public void onQueueUpdate(GameQueueInfo gameQueueInfo) {
            if (!isFinishing()) {
                updateStatus(gameQueueInfo);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameQueueInfo queueInfo = GameQueueManager.getCurrentQueueStatus();
        if (queueInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_game_queue_status);
        DxTitleBar titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.game_queue_status_title);
        titleBar.setBackIcon(R.drawable.ic_back);
        mIcon = (ImageView) findViewById(R.id.game_queue_status_icon);
        mName = (TextView) findViewById(R.id.game_queue_status_name);
        mStatusText = (TextView) findViewById(R.id.game_queue_status_text);
        mEnterButton = findViewById(R.id.game_queue_status_enter);
        mQuitButton = findViewById(R.id.game_queue_status_quit);
        mEnterButton.setOnClickListener(this);
        mQuitButton.setOnClickListener(this);

        Glide.with(this).load(queueInfo.gameInfo.logoUrl).into(mIcon);
        mName.setText(queueInfo.gameInfo.name);
        updateStatus(queueInfo);
        GameQueueManager.addCallback(mQueueCallback);
    }

    @Override
    public void onDestroy() {
        GameQueueManager.removeCallback(mQueueCallback);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mEnterButton) {
            GameQueueManager.launchQueueGame(this, PLAY_FROM);
            finish();
        } else if (v == mQuitButton) {
            GameQueueManager.quitQueue();
            finish();
        }
    }

    private void updateStatus(GameQueueInfo queueInfo) {
        Status status = queueInfo.getStatus();
        if (status == Status.QUIT) {
            finish();
            return;
        }
        String text = "";
        if (status == Status.QUEUEING) {
            text = getString(R.string.game_queue_floating_queueing, queueInfo.getQueueRank());
        } else if (status == Status.SUCCESS) {
            text = getString(R.string.game_queue_floating_queue_success,
                    UnitFormatUtils.formatMilliseconds(queueInfo.getTimeLeft()));
        } else if (status == Status.MISSED) {
            text = getString(R.string.game_queue_floating_queue_miss);
        } else if (status == Status.ERROR) {
            text = getString(R.string.game_queue_floating_queue_error);
        }
        mStatusText.setText(text);
        mEnterButton.setVisibility(status == Status.SUCCESS ? View.VISIBLE : View.GONE);
    }
}
