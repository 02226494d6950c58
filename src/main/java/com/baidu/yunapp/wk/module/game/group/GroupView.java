package com.baidu.yunapp.wk.module.game.group;

import android.view.View;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;

/**
 * A titled group of games inside a page (type 0: the "my" tab's history group). It drives the
 * group_view block of the page's layout: initGroupView puts up the title of its type and
 * hideGroup takes the block off the page.
 */
public class GroupView {
    private final View mGroup;
    private final TextView mTitle;
    private final int mType;

    private GroupView(View group, int type) {
        mGroup = group;
        mTitle = group.findViewById(R.id.group_title);
        mType = type;
    }

    /**
     * @param root the page's root view, which holds the group_view block
     * @param type index into R.array.group_view_titles
     */
    public static GroupView createGroupView(View root, int type) {
        return new GroupView(root.findViewById(R.id.group_view), type);
    }

    public void initGroupView() {
        mTitle.setText(mGroup.getResources().getStringArray(R.array.group_view_titles)[mType]);
    }

    public void hideGroup() {
        mGroup.setVisibility(View.GONE);
    }
}
