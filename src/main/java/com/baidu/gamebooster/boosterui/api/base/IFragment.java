/*
 * Lifecycle delegate that a host Fragment forwards to: onInit must hand over the fragment first,
 * because implementations read its context and view lifecycle owner in onCreateView.
 */
package com.baidu.gamebooster.boosterui.api.base;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IFragment {
    void onInit(@NonNull Fragment fragment);

    void onCreate(@Nullable Bundle savedInstanceState);

    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();
}
