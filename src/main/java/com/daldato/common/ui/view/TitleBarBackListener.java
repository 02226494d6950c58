package com.daldato.common.ui.view;

/**
 * Hears the title bar's back button.
 */
public interface TitleBarBackListener {
    void onBackClicked();
}
