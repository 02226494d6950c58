package com.daldato.common.ui.view;

/**
 * Told when the title bar's back button is pressed.
 */
public interface OnBackClickListener {
    void onBackClick();
}
