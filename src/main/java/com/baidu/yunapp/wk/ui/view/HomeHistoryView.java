/*
 * Reuses the horizontal recommend section to show the player's own games. bindData ignores the
 * section it is given, rebuilds one from the game entries GameManager currently holds, and passes
 * that to HomeRecommendView.bindData.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.GameIdMapper;
import com.baidu.yunapp.wk.module.game.GameManager;
import com.baidu.yunapp.wk.module.game.bean.GameEntry;
import com.baidu.yunapp.wk.module.game.bean.GameResponse;
import com.baidu.yunapp.wk.module.game.bean.GameSectionSource.GameSection.GameSectionInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeHistoryView
        extends HomeRecommendView
{

    public HomeHistoryView(Context context)
    {
        super(context);
    }

    public HomeHistoryView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void bindData(GameSectionInfo info)
    {
        GameResponse gameResponse = GameManager.getInstance(getContext()).getGameResponse();
        // With no response or no entries it returns before touching the view, so whatever was
        // bound earlier stays on screen.
        if (gameResponse == null || gameResponse.gameEntries == null) {
            return;
        }
        List<Integer> gameIds = new ArrayList<Integer>();
        for (GameEntry entry : gameResponse.gameEntries) {
            // Each entry's id is converted to an integer id through GameIdMapper, and the entries
            // keep their order.
            gameIds.add(GameIdMapper.getInstance().toId(entry.gameId));
        }
        GameSectionInfo sectionInfo = new GameSectionInfo();
        sectionInfo.gameIds = gameIds;
        sectionInfo.title = getContext().getString(R.string.my_game_title);
        sectionInfo.type = 7;
        super.bindData(sectionInfo);
    }
}
