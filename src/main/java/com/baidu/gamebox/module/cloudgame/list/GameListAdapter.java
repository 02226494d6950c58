/*
 * Backs a list of games with rows inflated from game_history_item. The adapter keeps its own copy
 * of the games, which setGames replaces whole, and getView fills each row from that copy. The
 * installed state is asked of PackageUtils each time a row is bound rather than stored, so refresh
 * only has to ask the list to rebind.
 */
package com.baidu.gamebox.module.cloudgame.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.utils.FormatUtils;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.yunapp.R;
import com.daldato.optimizer.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of games: icon, name, and its size or that it is installed.
 */
public class GameListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled by copying the caller's list, so later changes to that list show only after setGames;
     * a null list throws in addAll.
     */
    private final List<GameInfo> games = new ArrayList<>();
    private final ImageDownloader images;

    public GameListAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.images = new ImageDownloader(context);
        this.games.addAll(games);
    }

    public void setGames(List<GameInfo> games) {
        this.games.clear();
        this.games.addAll(games);
        notifyDataSetChanged();
    }

    /**
     * Shows the installed state anew.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not games, so a game's id changes when setGames reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the name, info and icon below are all set again
        // so nothing stays from the row's previous game.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.game_history_item, parent, false);
        GameInfo game = games.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(game.getName());
        ((TextView) view.findViewById(R.id.info)).setText(PackageUtils.isInstalled(context, game.getPkgName())
                ? context.getString(R.string.download_install_state_installed)
                : FormatUtils.formatSize(game.getSize(), false));
        if (!TextUtils.isEmpty(game.getIconUrl())) {
            images.download(game.getIconUrl(), (ImageView) view.findViewById(R.id.icon));
        } else {
            // Without an icon URL the tag and image are cleared, so a reused row shows no icon
            // left over from another game.
            view.findViewById(R.id.icon).setTag(null);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(null);
        }
        return view;
    }
}
