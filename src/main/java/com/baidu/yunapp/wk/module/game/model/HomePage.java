package com.baidu.yunapp.wk.module.game.model;

import java.util.List;

/**
 * Home grouping sent with the game list: the list of home layouts.
 */
public class HomePage {
    private Layout layout;

    public Layout getLayout() {
        return layout;
    }

    public static class Layout {
        private List<Object> layouts;

        public List<Object> getLayouts() {
            return layouts;
        }
    }
}
