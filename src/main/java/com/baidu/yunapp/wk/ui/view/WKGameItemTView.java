/*
 * A WKGameItemYView variant that can show the item's update time in tv_time, formatted with the
 * pattern from the game_update_time string.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WKGameItemTView extends WKGameItemYView {
    public TextView mTimeLine;

    public WKGameItemTView(Context context) {
        super(context);
    }

    public WKGameItemTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type 0 takes the time from the yun game. Other types parse the item's updateTime string as
     * epoch milliseconds, which throws on non-numeric text. A missing or zero time returns null,
     * so showTimeline then clears the text.
     */
    public String getShowTime() {
        if (mGameInfo == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(getContext().getString(R.string.game_update_time));
        long time = 0;
        if (mGameInfo.getType() == 0) {
            if (mGameInfo.getYunGame() != null) {
                time = mGameInfo.getYunGame().getUpdateTime();
            }
        }else{
            if (mGameInfo.getUpdateTime() != null && !mGameInfo.getUpdateTime().isEmpty()) {
                String updateTime = mGameInfo.getUpdateTime();
                time = Long.parseLong(updateTime);
            }
        }
        if (time == 0) {
            return null;
        }
        return format.format(new Date(time));
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // mTimeLine is only assigned here, so showTimeline relies on this override having run.
        mTimeLine = findViewById(com.baidu.yunapp.R.id.tv_time);
    }

    public void showTimeline(boolean show) {
        if(show) {
            mTimeLine.setVisibility(VISIBLE);
            mTimeLine.setText(getShowTime());
        }else{
            mTimeLine.setVisibility(GONE);
        }
    }
}
