/*
 * Hosts the "my list" page for a fragment. It inflates a single-column list and gets a
 * BoosterListViewModel scoped to that fragment. It then shows the view model's installed, H5 and
 * download items, or an empty message when there are none. Calls must come in order: onInit stores
 * the fragment that every other method reads, and onCreateView sets the root view and wires views
 * and observers. Only after that can onResume ask the view model to refresh. An open-detail event
 * from the view model becomes a switch to the detail UI.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.app.BoosterListViewModel;
import com.baidu.gamebooster.boosterui.app.ViewModelFactory;
import com.baidu.gamebooster.boosterui.ui.adapter.BoosterMyListAdapter;
import com.cloudgame.boosterui.R;

import java.util.List;

public class BoosterMyListFragmentImpl implements IFragment {
    private Fragment fragment;
    private View mRootView;
    private BoosterMyListAdapter boosterMyListAdapter;
    RecyclerView list;
    private TextView mEmpty;
    private BoosterListViewModel viewModel;
    /**
     * Reads through the stored fragment, so onInit must have run first; the result is null while
     * the fragment is not attached.
     */
    Context getContext (){
        return fragment.getContext();
    }
    @Override
    public void onInit(@NonNull Fragment fragment) {
        this.fragment=fragment;
    }


    @Override
    public void onPause() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the caller, as onCreateView expects.
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        // initViews reads mRootView through getRootView, so the assignment above must come first.
        initViews();
        return mRootView;
    }
    protected View getRootView() {
        return mRootView;
    }
    protected int attachLayoutRes(){
        return R.layout.layout_booster_list;
    }
    protected void initViews() {
        list = getRootView().findViewById(R.id.list);
        mEmpty = getRootView().findViewById(R.id.emptymsg);
        // The fragment is the ViewModelStoreOwner, so this class and the adapter, which is handed
        // the same instance, share one view model for the fragment's life.
        viewModel = ViewModelFactory.getViewModel(fragment, BoosterListViewModel.class);
        boosterMyListAdapter = new BoosterMyListAdapter(getContext(),fragment,viewModel);
        // A span count of 1 gives a one-column vertical list. The divider takes that vertical
        // orientation, so its lines are drawn between rows.
        GridLayoutManager manager = new GridLayoutManager(getContext(),1);
        DividerItemDecoration dividerItem = new DividerItemDecoration(getContext(), manager.getOrientation());
        dividerItem.setDrawable(getContext().getResources().getDrawable(R.drawable.boost_list_item_line));
        list.addItemDecoration(dividerItem);
        list.setLayoutManager(manager);
        list.setAdapter(boosterMyListAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) list.getItemAnimator();
        // This will get rid of the recycleview blink when
        // notifyDataSetChanged is called
        animator.setSupportsChangeAnimations(false);

        // Observing with the fragment's view lifecycle as owner limits updates to while it is started and
        // removes the observer when the view is destroyed.
        viewModel.observeInstalledAppsAndH5AppsValidDownloadStatusApps().observe(fragment.getViewLifecycleOwner(), new Observer<List<IShowItem>>() {
            @Override
            public void onChanged(@Nullable  List<IShowItem> data) {
                // An empty list shows the message and hides the list. INVISIBLE keeps the list's
                // layout space. The adapter is refreshed in both branches, so an empty result also
                // clears its rows.
                if (data.size()==0){
                    //没有下载或者安装的应用
                    mEmpty.setText("快去发现页面下载吧");
                    mEmpty.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                }else{
                    mEmpty.setVisibility(View.INVISIBLE);
                    list.setVisibility(View.VISIBLE);
                }

                boosterMyListAdapter.refresh(data);
            }
        });
        setupNavigation();
    }

    @Override
    public void onResume() {
        // Reloads only the my-list repository data, and the result arrives through the observer
        // set in initViews. viewModel is assigned in initViews, so this relies on onCreateView
        // having run.
        viewModel.myListRefresh();
    }

    @Override
    public void onDestroy() {
        BoosterUI.getDataStatAgent().onPageEnd("booster_mine_page");
    }

    private void setupNavigation() {
        // Each open-detail request posted by the view model is turned into a switch to the detail
        // UI. The request carries the app's unique ID under the key uniqueID.
        viewModel.openBoosterDetailEvent().observe(fragment.getViewLifecycleOwner(), new Event.EventObserver<IBoosterApp>(new Observer<IBoosterApp>() {
            @Override
            public void onChanged(@Nullable IBoosterApp boosterApp) {
                Bundle bun =new Bundle();
                Log.d("#####","setupNavigation:" + boosterApp.getName());
                Log.d("#####","setupNavigation:" + boosterApp.getUniqueID());
                bun.putString("uniqueID",boosterApp.getUniqueID());
                BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_DETAIL,bun);
            }
        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }
}
