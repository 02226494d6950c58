/*
 * Tests that CommonVpFragmentAdapter.createFragment makes one page per class it can build,
 * skipping a class without a public no-arg constructor. Each page carries its position in the
 * class list, not its position among the pages. The pages attach in a ViewPager, and a second call
 * to createFragment replaces them.
 */
package com.baidu.yunapp.wk.module.game.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.baidu.yunapp.wk.base.fragment.WKFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonVpFragmentAdapter makes the app's fragments as pages that know their index.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonVpFragmentAdapterTest {
    /**
     * A page class the adapter can build.
     */
    public static class Page extends WKFragment {
    }

    /** No public no-arg constructor: the adapter skips it. */
    public static class NoDefault extends WKFragment {
        public NoDefault(int unused) {
        }
    }

    @Test
    public void pagesGetTheirIndexAndSkippedClassesShiftTheRest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonVpFragmentAdapter adapter = new CommonVpFragmentAdapter(activity.getSupportFragmentManager());
        List<Class<? extends WKFragment>> classes = new ArrayList<>();
        classes.add(Page.class);
        classes.add(NoDefault.class);
        classes.add(Page.class);
        // Three classes are given, and the middle one can't be built.
        adapter.createFragment(classes);

        assertEquals(2, adapter.getCount());
        assertEquals(0, adapter.getItem(0).getArguments().getInt(CommonVpFragmentAdapter.mFragmentPageTag));
        // The second page carries index 2, the position of its class in the list, not 1.
        assertEquals(2, adapter.getItem(1).getArguments().getInt(CommonVpFragmentAdapter.mFragmentPageTag));
        // Past the last page, getItem returns null.
        assertNull(adapter.getItem(2));

        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id before it can add fragments.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Runs the fragment transactions, so the pages are attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getItem(0).isAdded());
        assertTrue(adapter.getItem(1).isAdded());

        // New classes give new pages, shown in place of the old ones.
        adapter.createFragment(classes);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getItem(0).isAdded());
    }
}
