/*
 * onCreateView registers with GameManager and calls load. load runs getHistoryGames on a
 * TaskExecutor thread and posts the list to the main thread for show. A games change from
 * GameManager triggers another load, and onDestroyView removes the listener. The adapter is made
 * once and then handed each new list.
 */
package com.baidu.gamebox.module.cloudgame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.gamebox.module.cloudgame.list.GameListAdapter;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.yunapp.R;
import com.daldato.optimizer.concurrent.TaskExecutor;

import java.util.List;

/**
 * The older shell's home page: the cloud games played here, the last first; a tap opens the
 * game's detail.
 */
public class CloudGameFragment extends Fragment implements AdapterView.OnItemClickListener,
        GameManager.Listener {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ListView listView;
    private TextView emptyView;
    private GameListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_game, container, false);
        listView = view.findViewById(R.id.game_list);
        emptyView = view.findViewById(R.id.empty);
        listView.setOnItemClickListener(this);
        // GameManager is a process-wide instance, so this must be matched by the removal in
        // onDestroyView. Otherwise the manager keeps calling a fragment whose views are gone.
        GameManager.getInstance(requireContext()).addListener(this);
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GameManager.getInstance(requireContext()).removeListener(this);
    }

    private void load() {
        // The manager is looked up here, while the fragment is attached, because requireContext
        // throws once it is detached.
        final GameManager manager = GameManager.getInstance(requireContext());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This can fetch each game not yet known in this process from the server, so it
                // stays off the main thread.
                final List<GameInfo> games = manager.getHistoryGames();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(games);
                    }
                });
            }
        });
    }

    private void show(List<GameInfo> games) {
        // The fragment may have been detached before the posted list arrives; then nothing is
        // drawn.
        if (getContext() == null) {
            return;
        }
        emptyView.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter == null) {
            adapter = new GameListAdapter(getContext(), games);
            listView.setAdapter(adapter);
        } else {
            adapter.setGames(games);
            // After the view is recreated, listView is a new ListView while adapter survives, so
            // the adapter must be set on it again.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GameInfo game = (GameInfo) adapter.getItem(position);
        Intent intent = new Intent(getContext(), GameDetailActivity.class);
        // The detail page reads the package from the "extra.pkg" key.
        intent.putExtra("extra.pkg", game.getPkgName());
        startActivity(intent);
    }

    @Override
    public void onGamesChanged() {
        // GameManager calls this from whatever thread played the game, so the reload is posted to
        // the main thread. It also checks that the fragment is still attached.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    load();
                }
            }
        });
    }

    @Override
    public void onFileCountChanged(int fileCount) {
    }
}
