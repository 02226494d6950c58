package com.daldato.optimizer.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the library's plain screens.
 */
public class DxBaseActivity extends FragmentActivity {
}
