package com.baidu.gamebooster.boosterui.app;

import androidx.lifecycle.ViewModel;

/**
 * Has no state or behavior of its own.
 */
public class NoneViewModel extends ViewModel {
    // Fallback returned by ViewModelFactory for unknown classes.
}
