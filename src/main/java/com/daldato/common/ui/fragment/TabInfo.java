package com.daldato.common.ui.fragment;

/**
 * One tab of a tab screen: its id, title and fragment class; fragment is the tab's fragment once
 * it is made.
 */
public class TabInfo {
    public final int id;
    public final String title;
    public final Class<? extends BaseFragment> fragmentClass;
    public BaseFragment fragment;

    public TabInfo(int id, String title, Class<? extends BaseFragment> fragmentClass) {
        this.id = id;
        this.title = title;
        this.fragmentClass = fragmentClass;
    }
}
