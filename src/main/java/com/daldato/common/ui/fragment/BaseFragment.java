package com.daldato.common.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the library's fragments.
 */
public class BaseFragment extends Fragment {
}
