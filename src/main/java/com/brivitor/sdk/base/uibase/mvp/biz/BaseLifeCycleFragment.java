/*
 * Fragment that passes its lifecycle on to parts. Each added BaseBizPresenter gets its host and
 * model at once, and onAttach right away if the fragment already has a context. After that, each
 * part gets onAttach, onViewCreated, onResume, onPause, onStop and onDestroy in the fragment's own
 * order, after the base call. The list is cleared on destroy, which releases every part.
 */
package com.brivitor.sdk.base.uibase.mvp.biz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment made of parts (BaseBizPresenter): each part added with addBizPresenter follows the
 * fragment's life.
 */
public class BaseLifeCycleFragment extends Fragment {

    private final List<BaseBizPresenter> mBizPresenters = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <P extends BaseBizPresenter> P addBizPresenter(P presenter) {
        presenter.attachHost(this);
        mBizPresenters.add(presenter);
        // Without this, a part added after attach would miss onAttach and have no context.
        if (getContext() != null) {
            presenter.onAttach(getContext());
        }
        return presenter;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each loop goes over a copy, so a part may add parts during a callback without a
        // ConcurrentModificationException; parts added that way are called from the next event on.
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onAttach(context);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onViewCreated(getLayoutInflater(), view, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseBizPresenter presenter : new ArrayList<>(mBizPresenters)) {
            presenter.onDestroy();
        }
        mBizPresenters.clear();
    }
}
