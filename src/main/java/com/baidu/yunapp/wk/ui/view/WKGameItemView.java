/*
 * Shows one game as a list row, filling icon, name, rating, summary, tags and a VIP badge from a
 * WKGameInfo. setGameInfo stores the game and binds the views right away, so setGroupId must come
 * first if the group is to affect the summary. The play button hands the package name and the
 * group to WKGameManager. Tapping anywhere else on the row opens GameDetailActivity.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.UnitFormatUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.GameDetailActivity;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.repoter.WKStats;

import java.util.List;

public class WKGameItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until setGameInfo runs. Because updateView reads it at once, the game passed in must be
     * non-null.
     */
    public WKGameInfo mGameInfo;

    public ImageView mLogo;
    public TextView mName;
    public TextView mScore;
    public TextView mSummary;
    public TextView mTags;
    public Button mPlayBtn;

    /**
     * Stays -1 until setGroupId is called. Group 0 switches the summary to play history, and the
     * value is also passed through WKStats.parseWKGameGroup when the game is played.
     */
    public int mGroupId = -1;

    public TextView mVipTips;

    public WKGameItemView(Context context) {
        super(context);
        initView(context);
    }


    public WKGameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching the inflated layout to this FrameLayout lets the findViewById calls below find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.game_list_item_default,
                this, true);
        // Some ids come from com.baidu.yunapp.R and others from the wk module's R, as the layout's
        // views are split between them.
        mLogo = (ImageView) findViewById(com.baidu.yunapp.R.id.icon);
        mName = (TextView) findViewById(com.baidu.yunapp.R.id.name);
        mScore = (TextView) findViewById(com.baidu.yunapp.R.id.score);
        mSummary = (TextView) findViewById(com.baidu.yunapp.R.id.summary);
        mTags = (TextView) findViewById(com.baidu.yunapp.R.id.tags);
        mPlayBtn = (Button) findViewById(R.id.play_action);
        mVipTips = (TextView) findViewById(R.id.vip_game_tips);
    }

    private void updateView() {
        // Glide is given the application context, so the load follows the application lifecycle
        // rather than this view's screen. CenterCrop runs before RoundedCorners, and the
        // cover_radius dimension is cut down to whole pixels.
        Glide
                .with(AppContextProvider.getAppContext())
                .load(mGameInfo.logoUrl)
                .placeholder(R.drawable.image_load_default_drawable)
                .error(R.drawable.image_load_default_drawable)
                .dontAnimate()
                .transform(new CenterCrop(),
                        new RoundedCorners((int) getContext()
                                .getResources()
                                .getDimension(R.dimen.cover_radius)))
                .into(mLogo);
        mName.setText(mGameInfo.name);
        mScore.setText(String.valueOf(mGameInfo.rate));
        // Only group 0 with a non-null gameLog gets the formatted last-play date and play count.
        // Every other case shows the plain summary.
        if (mGroupId == 0 && null != mGameInfo.gameLog) {
            mSummary.setText(getContext().getString(
                    R.string.game_history_time,
                    UnitFormatUtils.formatDate(getContext(),
                            mGameInfo.gameLog.playTime),
                    String.valueOf(mGameInfo.gameLog.count)));
        } else {
            mSummary.setText(mGameInfo.summary);
        }
        // Each tag gets two trailing spaces, so ["RPG","PvP"] becomes "RPG  PvP  ". When the list
        // is null, mTags keeps whatever text it already had.
        List<String> tags = mGameInfo.getTags();
        if (tags != null) {
            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                sb.append(tag).append("  ");
            }
            mTags.setText(sb.toString());
        }
        mPlayBtn.setOnClickListener(this);
        // A new anonymous listener replaces the old one on every bind. It reads mGameInfo at click
        // time, so it always acts on the latest bound game.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen takes a numeric id, so the id is looked up from the package
                // name and passed as the "game_id" extra.
                int gameId = HomeDataManager.INSTANCE.getIdFromPKG(mGameInfo.pkgName);
                Intent intent = new Intent(getContext(),
                        GameDetailActivity.class);
                intent.putExtra("game_id", gameId);
                getContext().startActivity(intent);
            }
        });

        // Visibility is set both ways so that a view bound again never keeps the badge from an
        // earlier game.
        if (mGameInfo.isVipGold()) {
            mVipTips.setVisibility(View.VISIBLE);
        } else {
            mVipTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play button reaches this method; clicks on the row itself go to the listener
        // set in updateView.
        if (v == mPlayBtn) {
            WKGameManager.getInstance(getContext()).playGame(
                    mGameInfo.pkgName,
                    WKStats.parseWKGameGroup(mGroupId));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 绑定游戏信息
     */
    public void setGameInfo( WKGameInfo game) {
        mGameInfo = game;
        updateView();
    }

    /**
     * 设置游戏所在组
     */
    public void setGroupId(int group) {
        // Only stores the group and does not redraw; the summary changes on the next setGameInfo.
        mGroupId = group;
    }

}
