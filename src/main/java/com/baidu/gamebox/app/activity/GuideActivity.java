/*
 * Runs the first-launch guide: a three-page pager, two underlined links to license pages, and a
 * start button that only leads to HomeActivity once a set of runtime permissions is granted.
 * initViews builds the page list before handing it to the adapter, and PageChangeListener shows
 * the start area only on the last page. Pressing start either goes home at once or requests the
 * permissions, and the answer comes back through onRequestPermissionsResult to onPermissionGranted
 * or onPermissionDenied. Going home saves the guide version that MainActivity checks.
 */
package com.baidu.gamebox.app.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamebox.common.base.GameboxPrefs;
import com.baidu.gamebox.common.permission.PermissionCallbacks;
import com.baidu.gamebox.common.permission.PermissionHelper;
import com.baidu.gamebox.common.utils.DisplayUtils;
import com.baidu.gamebox.common.widget.SimplePagerAdapter;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.ViewPagerIndicator;
import com.daldato.optimizer.base.DxActivity;
import com.daldato.optimizer.ui.DxRevealButton;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends DxActivity implements View.OnClickListener, PermissionCallbacks {

    private ViewPager viewPager;
    private ViewPagerIndicator pageIndicator;
    private DxRevealButton startButton;
    private RelativeLayout startLayout;

    private TextView allowInstallText;
    private TextView joinPlanText;
    private CheckBox reportCheckBox;

    private List<GuidePage> pages;

    /**
     * The same array is used both for the granted check and for the request, so every entry must
     * be granted before enterHome runs.
     */
    private String[] requiredPermissions = {
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_WIFI_STATE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        startLayout = (RelativeLayout) findViewById(R.id.start_ll);
        startButton = (DxRevealButton) findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);
        startButton.startRevealAnimation();

        // initPages must run before the adapter is created, because the adapter is given the pages
        // list.
        initPages();
        SimplePagerAdapter adapter = new SimplePagerAdapter<>(this, pages,
                new SimplePagerAdapter.Binder<GuidePage>() {
                    // Runs for each page view: it finds the three child views by id and fills them
                    // from the page's string and image resource ids.
                    @Override
                    public void bind(View view, GuidePage data) {
                        TextView firstTitleText = (TextView) view
                                .findViewById(R.id.first_title);
                        firstTitleText.setText(data.titleRes);
                        TextView summaryText = (TextView) view
                                .findViewById(R.id.second_title);
                        summaryText.setText(data.summaryRes);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image);
                        imageView.setImageResource(data.imageRes);
                    }
                });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        pageIndicator.bindViewPager(viewPager, 0);
        pageIndicator.setDotImageResourse(R.drawable.guide_dot_drawable);
        pageIndicator.setMarginPx((int) DisplayUtils.dipToPx(this, 5.0F));

        allowInstallText = (TextView) findViewById(R.id.allowed_install_tv);
        SpannableString spanString = new SpannableString(getString(R.string.user_plan_agreement));
        // Underlines from the fourth character up to, but not including, the last one; the string
        // needs at least four characters or setSpan throws.
        spanString.setSpan(new UnderlineSpan(), 3, spanString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allowInstallText.setText(spanString);
        allowInstallText.setOnClickListener(this);

        reportCheckBox = (CheckBox) findViewById(R.id.cb_agree_report);
        joinPlanText = (TextView) findViewById(R.id.tv_agree_report_tv);
        spanString = new SpannableString(getString(R.string.user_plan_join_plan));
        // Underlines everything from the third character to the end of the string.
        spanString.setSpan(new UnderlineSpan(), 2, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        joinPlanText.setText(spanString);
        joinPlanText.setOnClickListener(this);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // With three pages, the start area is visible only at index 2, and swiping back to any
            // earlier page hides it again.
            if (arg0 == pages.size() - 1) {
                startLayout.setVisibility(View.VISIBLE);
            } else {
                startLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Pages one and two share the same summary string; only the third page uses the second
     * summary.
     */
    private void initPages() {
        pages = new ArrayList<GuidePage>();
        pages.add(new GuidePage(R.string.guide_page_title1,
                R.string.guide_page_title_summary1,
                R.mipmap.guide_page1));
        pages.add(new GuidePage(R.string.guide_page_title2,
                R.string.guide_page_title_summary1,
                R.mipmap.guide_page2));
        pages.add(new GuidePage(R.string.guide_page_title3,
                R.string.guide_page_title_summary2,
                R.mipmap.guide_page3));
    }

    /**
     * Holds resource ids only; the binder turns them into text and images when a page view is
     * bound.
     */
    class GuidePage {
        int titleRes;
        int summaryRes;
        int imageRes;

        public GuidePage(int titleRes, int summaryRes, int imageRes) {
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.imageRes = imageRes;
        }
    }

    @Override
    public void onClick(View v) {
        // Start goes through the permission check, while the two underlined texts open the
        // software license and the user experience plan in WebActivity.
        if (startButton == v) {
            requestPermissionsThenEnter();
        } else if (allowInstallText == v) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("webview_title", getString(R.string.about_software_license));
            intent.putExtra("webview_url", "https://docs.example/doc/license.html");
            startActivity(intent);
        } else if (joinPlanText == v) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("webview_title", getString(R.string.about_user_license));
            intent.putExtra("webview_url",
                    "https://docs.example/doc/user_experience_improvement_plan.html");
            startActivity(intent);
        }
    }

    /**
     * If every permission is already granted the user goes straight home; otherwise the request is
     * made with code 100, and the outcome arrives later through the callbacks below.
     */
    public void requestPermissionsThenEnter() {
        if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
            enterHome();
        } else {
            PermissionHelper.with(this)
                    .requestCode(100)
                    .permissions(requiredPermissions)
                    .request();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's answer to PermissionHelper, with this activity as the
        // PermissionCallbacks receiver.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void enterHome() {
        // Home is launched first, then the guide version and first-run flag are saved, and finish
        // removes the guide from the back stack. MainActivity shows the guide while the stored
        // version is below 202, so saving 202 here stops it from appearing again.
        launchActivity(new Intent(this, HomeActivity.class));
        GameboxPrefs.setGuideVersion(this, 202);
        GameboxPrefs.setFirstRun(this, false);
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissionsGranted) {
        enterHome();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissionsDenied) {
        // A denial closes the guide without saving the guide version, so the next launch starts
        // the guide again.
        finish();
    }
}
