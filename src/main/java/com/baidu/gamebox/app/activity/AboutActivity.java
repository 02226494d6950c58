/*
 * Shows the app's version name and opens one of two license pages in WebActivity when its text is
 * tapped. onCreate wires both texts and the title bar's back arrow to this activity, so onClick
 * and onBackClick receive their events, and the extras set in onClick are read back by WebActivity
 * under the same keys.
 */
package com.baidu.gamebox.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldato.optimizer.base.BaseActivity;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.OnBackClickListener;
import com.daldato.optimizer.ui.DxTitleBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener, OnBackClickListener {

    private DxTitleBar titleBar;
    private TextView versionText;
    private TextView userLicenseText, softwareLicenseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.main_drawer_about);
        titleBar.setOnBackClickListener(this);
        versionText = (TextView) findViewById(R.id.versionName);
        userLicenseText = (TextView) findViewById(R.id.user_license);
        softwareLicenseText = (TextView) findViewById(R.id.software_license);
        userLicenseText.setOnClickListener(this);
        softwareLicenseText.setOnClickListener(this);
        // The version comes from the package manager's entry for this app's own package; if that
        // lookup throws NameNotFoundException, the text keeps whatever the layout set.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionText.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the two license texts registered in onCreate
        // start a page; any other view is ignored.
        if (userLicenseText == v) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("webview_title", getString(R.string.about_user_license));
            intent.putExtra("webview_url",
                    "https://docs.example/doc/user_experience_improvement_plan.html");
            startActivity(intent);
        } else if (softwareLicenseText == v) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("webview_title", getString(R.string.about_software_license));
            intent.putExtra("webview_url", "https://docs.example/doc/license.html");
            startActivity(intent);
        }
    }

    @Override
    public void onBackClick() {
        // Sends the title bar's back arrow down the same path as the system back key.
        onBackPressed();
    }
}
