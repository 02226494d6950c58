/*
 * Three-page introduction shown before the home screen. The pager holds one image per page. Each
 * page selection runs curPage, which highlights the matching indicator, shows that page's two tip
 * strings and reveals the enter button only on the last page. The skip and enter buttons both call
 * goMain, which needs a network connection, records the guide as shown and opens HomeTabActivity
 * with the launching intent's extras and action.
 */
package com.baidu.yunapp.wk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.module.game.list.CommonVpViewAdapter;
import com.baidu.yunapp.wk.module.game.model.CommonExtension;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DXViewPager;
import com.daldato.optimizer.utils.NetworkUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GuideActivity extends BaseActivity {
    /**
     * Holds one image per guide page. Its size must match the loop bound in initPage, the three
     * indicator views and the tip arrays.
     */
    public final ArrayList<Integer> mGuideImage = CollectionsKt.arrayListOf(R.drawable.guide_page_1,
            R.drawable.guide_page_2, R.drawable.guide_page_3);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPage();
        TextView mTvSkip = (TextView) findViewById(R.id.mTvSkip);
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                goMain();
            }
        });
        TextView mTvMain = (TextView) findViewById(R.id.mTvMain);
        mTvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                goMain();
            }
        });
        // Applies the indicator, tips and button state for the first page directly in onCreate.
        curPage(0);
        MtjStatsHelper.reportEvent("page_guide");

    }

    private final void initPage() {
        List pageList = new ArrayList();
        int dx = 0;
        // Builds exactly three full-screen image pages, dx 0 to 2, reading mGuideImage by index.
        while (dx <= 2) {
            ImageView imgCell = new ImageView(this);
            imgCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imgCell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Integer imageRes = this.mGuideImage.get(dx);
            imgCell.setImageResource(imageRes);
            pageList.add(imgCell);
            ++dx;
        }

        CommonVpViewAdapter adapter = new CommonVpViewAdapter();
        adapter.addView(pageList);
        DXViewPager pageView = findViewById(R.id.dx_page);
        pageView.setAdapter(adapter);
        ((DXViewPager) findViewById(R.id.dx_page)).addOnPageChangeListener(this.onPageChangeListener);
        pageView = findViewById(R.id.dx_page);
        // A limit of 2 keeps all three pages attached.
        pageView.setOffscreenPageLimit(2);
        pageView = findViewById(R.id.dx_page);
        pageView.setCurrentItem(0);
    }

    private final void curPage(int page) {
        View firstPage = this.findViewById(R.id.mPage1);
        int index = 0;

        List pageList = CollectionsKt.arrayListOf(firstPage,
                this.findViewById(R.id.mPage2), this.findViewById(R.id.mPage3));
        String[] tipBigList = this.getResources().getStringArray(R.array.guide_tip_big);
        String[] tipSmallList = this.getResources().getStringArray(R.array.guide_tip_small);
        Iterator iterator = pageList.iterator();

        while (iterator.hasNext()) {
            View pageView = (View) iterator.next();
            // Every indicator is first reset to the plain shape; only the one whose position
            // equals page is then switched to the selected shape.
            pageView.setBackgroundResource(R.drawable.shape_guide_page);
            if (page == index) {
                pageView.setBackgroundResource(R.drawable.shape_guide_page_select);
            }

            ++index;
        }

        TextView bigView = (TextView) this.findViewById(R.id.mTvTipBig);
        // The tip arrays are indexed by page, so each needs at least three entries.
        bigView.setText(tipBigList[page]);
        TextView smallView = (TextView) this.findViewById(R.id.mTvTipSmall);
        smallView.setText(tipSmallList[page]);
        boolean mainShow = false;
        // The enter button shows only on the last page, index 2 of three.
        if (page == pageList.size() - 1) {
            mainShow = true;
        }
        TextView mainView = (TextView) this.findViewById(R.id.mTvMain);
        CommonExtension.INSTANCE.visible(mainView, mainShow);
    }

    private final void goMain() {
        // Without a network, only a long toast appears and the guide stays open. Otherwise the
        // guide flag is saved before moving on, and this activity finishes.
        if (NetworkUtils.isNetworkAvaialble(getActivity())) {
            WKAppConfigMgr.setGuideShow(this, true);
            Intent intent = new Intent(this, HomeTabActivity.class);
            cloneIntent(intent);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.toast(this, getString(R.string.network), 1).show();
        }
    }

    /**
     * Forwards the extras and action that started the guide to the home screen; any exception just
     * leaves the new intent as it was.
     */
    private final void cloneIntent(Intent intent) {
        try {
            Intent oldIntent = getIntent();
            if (oldIntent != null) {
                intent.putExtras(oldIntent);
                intent.setAction(oldIntent.getAction());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            curPage(position);
        }
    };
}
