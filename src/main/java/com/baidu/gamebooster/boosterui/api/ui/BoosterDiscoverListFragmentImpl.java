/*
 * Runs the discover tab: it inflates layout_booster_discover, binds a one-column list to
 * BoosterDiscoverListAdapter, and observes BoosterListViewModel for a load status and the item
 * list. The two observers share mStatus, so after a failed load the retry message stays up until a
 * non-empty list arrives. Tapping the message refetches, onResume refreshes the data each time the
 * tab shows, and an open-detail event becomes a switchUI request that carries the app's uniqueID.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.base.TrackConst;
import com.baidu.gamebooster.boosterui.app.BoosterListViewModel;
import com.baidu.gamebooster.boosterui.app.ViewModelFactory;
import com.baidu.gamebooster.boosterui.ui.adapter.BoosterDiscoverListAdapter;
import com.cloudgame.boosterui.R;

import java.util.List;

public class BoosterDiscoverListFragmentImpl implements IFragment {
    private Fragment fragment;
    private View mRootView;
    RecyclerView list;
    /**
     * Latest value from the discover-status LiveData; -1 marks a failed load, and the item
     * observer reads it to decide whether to keep the failure message showing.
     */
    private int mStatus;

    private TextView mEmptyMsg;

    private BoosterDiscoverListAdapter boosterDiscoverListAdapter;

    private BoosterListViewModel viewModel;

    public void onInit(@NonNull Fragment fragment){
        this.fragment = fragment;
    }

    /**
     * Valid only after onInit and while the fragment is attached; initViews uses it to build the
     * adapter, layout manager and divider.
     */
    Context getContext(){
        return fragment.getContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment framework adds the view; initViews reads
        // mRootView, so it must be assigned first.
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        initViews();
        return mRootView;
    }

    protected View getRootView() {
        return mRootView;
    }

    protected @LayoutRes
    int attachLayoutRes() {
        return R.layout.layout_booster_discover;
    }

    protected void initViews() {
        list = getRootView().findViewById(R.id.discover_list);
        mEmptyMsg = getRootView().findViewById(R.id.emptymsg);
        mEmptyMsg.setVisibility(View.INVISIBLE);
        // The empty message doubles as a retry button: it shows a loading text and asks the view
        // model to fetch again, and a new -1 status puts the failure text back.
        mEmptyMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmptyMsg.setText("加载中...");
                viewModel.refetchData();
            }
        });

        // One view model instance, obtained for the fragment, is shared by the adapter and by
        // every observer below.
        viewModel = ViewModelFactory.getViewModel(fragment, BoosterListViewModel.class);
        boosterDiscoverListAdapter = new BoosterDiscoverListAdapter(getContext(), fragment, viewModel);

        // A one-column grid acts as a vertical list, and the divider takes its orientation so
        // lines are drawn between rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        divider.setDrawable(getContext().getResources().getDrawable(R.drawable.boost_list_item_line));
        list.addItemDecoration(divider);
        list.setLayoutManager(layoutManager);
        // Right after this, change animations are turned off so refreshed items update in place
        // without a cross-fade.
        list.setAdapter(boosterDiscoverListAdapter);
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again on each onCreateView. Any status other than -1 shows the list and hides
        // the message.
        viewModel.observerDiscoverStatus().observe(fragment.getViewLifecycleOwner(), new Observer<Integer>() {

            @Override
            public void onChanged(@Nullable Integer status) {
                mStatus = status;

                if(status == -1){
                    list.setVisibility(View.INVISIBLE);
                    mEmptyMsg.setVisibility(View.VISIBLE);
                    mEmptyMsg.setText("加载失败，点击重新加载");
                }else{
                    list.setVisibility(View.VISIBLE);
                    mEmptyMsg.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Example: status -1 with an empty list returns early and keeps the failure message;
        // status -1 with three items shows the list and hides the message, while mStatus stays -1.
        viewModel.observeDownloadInstalledAppsAndDownloadApps().observe(fragment.getViewLifecycleOwner(), new Observer<List<IShowItem>>() {
            @Override
            public void onChanged(@Nullable List<IShowItem> iShowItems) {
                //把加载失败的mEmptyMsg隐藏起来
                if(mStatus == -1 && iShowItems.size() == 0){
                    return;
                }else{
                    list.setVisibility(View.VISIBLE);
                    mEmptyMsg.setVisibility(View.INVISIBLE);
                }

                // The adapter gets the whole list each time; on the early return above it is left
                // untouched and keeps its previous items.
                boosterDiscoverListAdapter.refresh(iShowItems);
            }
        });

        setupNavigation();
    }

    @Override
    public void onResume() {
        //每次切换到发现页面的时候，都需要刷新一下发现页面
        viewModel.discoverRefresh();
    }

    @Override
    public void onPause() {

    }

    /**
     * Ends the DISCOVER_PAGE view; BoosterMainFragmentImpl also ends it when tabs change and in
     * its own onDestroy.
     */
    @Override
    public void onDestroy() {
        BoosterUI.getDataStatAgent().onPageEnd(TrackConst.DISCOVER_PAGE);
    }

    private void setupNavigation() {
        // Each open-detail event becomes a UI_BOOSTER_DETAIL switch whose bundle holds the app's
        // uniqueID under "uniqueID"; the host's OnSwitchUI does the navigation.
        viewModel.openBoosterDetailEvent().observe(fragment.getViewLifecycleOwner(), new Event.EventObserver<>(new Observer<IBoosterApp>() {
            @Override
            public void onChanged(@Nullable IBoosterApp boosterApp) {
                Bundle data = new Bundle();
                data.putString("uniqueID", boosterApp.getUniqueID());
                BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_DETAIL, data);
            }
        }));
    }
}
