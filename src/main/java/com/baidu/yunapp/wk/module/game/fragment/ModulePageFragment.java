package com.baidu.yunapp.wk.module.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;
import com.baidu.yunapp.wk.module.game.model.ModuleConfig;
import com.daldato.optimizer.utils.NetworkUtils;

import java.util.List;

import kotlin.Unit;

/**
 * A page of the modules of one module tab (the home modules unless a subclass names another tab):
 * the modules HomeModuleManager holds for it, one below the other, each drawn by the view
 * LayoutConfig gives for its moduleUi; refreshed when fresh ones arrive, or the empty or
 * network-error state while there are none.
 */
public class ModulePageFragment extends WKFragment {

    public WKLoadingView mLoadingView;
    public LinearLayout mModuleList;
    private Object mDataCallback;

    public LayoutConfig.ModuleTab moduleTab() {
        return LayoutConfig.ModuleTab.MODULE_TAB_HOME;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_page, container, false);
        mLoadingView = view.findViewById(R.id.module_loading);
        mModuleList = view.findViewById(R.id.module_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh modules arrive on the loading thread.
        HomeModuleManager.INSTANCE.getDataResult().put(LayoutConfig.INSTANCE.tabRequest(moduleTab()), () -> {
            view.post(() -> HomeModuleManager.INSTANCE.getModuleList(moduleTab(), modules -> {
                if (getView() == view) {
                    showModules(modules);
                }
                return Unit.INSTANCE;
            }));
            return Unit.INSTANCE;
        });
        mDataCallback = HomeModuleManager.INSTANCE.getDataResult().get(LayoutConfig.INSTANCE.tabRequest(moduleTab()));
        showModules(HomeModuleManager.INSTANCE.getModuleList(moduleTab()));
    }

    @Override
    public void onDestroyView() {
        Object key = LayoutConfig.INSTANCE.tabRequest(moduleTab());
        if (mDataCallback != null && HomeModuleManager.INSTANCE.getDataResult().get(key) == mDataCallback) {
            HomeModuleManager.INSTANCE.getDataResult().remove(key);
        }
        mDataCallback = null;
        super.onDestroyView();
    }

    private void showModules(@Nullable List<ModuleConfig> modules) {
        mModuleList.removeAllViews();
        if (modules != null) {
            for (ModuleConfig config : modules) {
                View moduleView = LayoutConfig.INSTANCE.layoutView(getContext(), config.getModuleUi());
                // Filled before it is added: the module views set their own plain layout params,
                // which the list then turns into its own.
                LayoutConfig.INSTANCE.refreshUI(moduleView, config, config.getModuleUi(), moduleTab());
                mModuleList.addView(moduleView);
            }
        }
        if (modules != null && !modules.isEmpty()) {
            mLoadingView.changeState(WKLoadingView.STATE_DISABLE);
        } else if (NetworkUtils.isNetworkAvaialble(getContext())) {
            mLoadingView.changeState(WKLoadingView.STATE_EMPTY);
        } else {
            mLoadingView.changeState(WKLoadingView.STATE_NETWORK_ERROR);
        }
    }
}
