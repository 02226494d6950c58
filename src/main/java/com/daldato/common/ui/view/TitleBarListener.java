package com.daldato.common.ui.view;

/**
 * Told by a DxTitleBar (set with setListener) when its back button is pressed. The screens name the
 * call either way (onBack, onTitleBarBack); each overrides the one it uses.
 */
public interface TitleBarListener {
    default void onBack() {
        onTitleBarBack();
    }

    default void onTitleBarBack() {
    }
}
