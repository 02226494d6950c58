/*
 * Searches through WkSearchResultActivity once the head data has loaded game 104, and checks that
 * the summary of the single hit shows the game's intro text with its markup rendered, leaving only
 * the plain text.
 */
package com.baidu.yunapp.wk.module.search;

import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.search.activity.WkSearchResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
        DataPack.INSTANCE.forHeadData();
        // Waits until game 104 is in the loaded head data, so the search has the game available.
        waitFor(() -> HomeDataManager.INSTANCE.getGameInfoFromId(104) != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFoundGamesIntroShowsAsTheDetailPageRendersItsMarkup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WkSearchResultActivity.class)
                .putExtra("extra.data", "沙盒");
        WkSearchResultActivity page = Robolectric.buildActivity(WkSearchResultActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.search_result_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list creates no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition(0) would find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView summary = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_item_summary);
        assertEquals("用方块搭出你的世界。", summary.getText().toString());
    }
}
