package com.daldato.common.ui.view;

/**
 * Told by a DxTitleBar (set with setListener) when its back button is pressed.
 */
public interface TitleBarListener {
    void onBack();
}
