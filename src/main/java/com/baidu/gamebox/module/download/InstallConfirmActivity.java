/*
 * Asks the user to confirm installing a downloaded package, naming the app in a prompt string, and
 * reports a refusal. start() packs the project, package, app name, file path and id into the
 * intent, and onCreate reads them back under the same keys. Missing values report a failed install
 * at once and close the screen. Choosing continue shows an install notification carrying
 * DownloadHelper's result intent. Every dismissal without that choice reports failure, and every
 * dismissal finishes the activity.
 */
package com.baidu.gamebox.module.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.baidu.gamebox.common.util.AppLog;
import com.baidu.gamebox.common.base.NotificationHelper;
import com.baidu.yunapp.R;
import com.daldato.optimizer.base.DxBaseActivity;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.ui.DxDialog;

import java.io.File;

public class InstallConfirmActivity extends DxBaseActivity {

	/**
	 * Set by the continue button so the dismiss listener can tell confirmation apart from cancel
	 * or any other dismissal.
	 */
	private boolean confirmed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			AppLog.w("InstallConfirmActivity", "no intent found");
			finish();
			return;
		}

		final String project = IntentUtils.getStringExtra(intent, "extra.project");
		final String pkg = IntentUtils.getStringExtra(intent, "extra.pkg");
		final String appName = IntentUtils.getStringExtra(intent, "extra.appname");
		final String filepath = IntentUtils.getStringExtra(intent, "extra.filepath");
		final int id = IntentUtils.getIntExtra(intent, "extra.id", 0);
		// An id of 0 counts as missing because 0 is also the default read when the extra is
		// absent.
		if (appName == null || filepath == null || id == 0) {
			DownloadHelper.sendInstallResult(this, id, project, pkg, false);
			AppLog.w("InstallConfirmActivity", "no appname or filepath set");
			finish();
			return;
		}

		// The app name is formatted into the prompt, and the prompt text is rendered as HTML.
		String prompt = getString(R.string.common_install_inconsistent_cert_prompt, appName);
		DxDialog dlg = new DxDialog(InstallConfirmActivity.this);
		dlg.setTitle(R.string.common_dialog_title_tip);
		dlg.setMessage(Html.fromHtml(prompt));
		dlg.setPositiveButton(R.string.common_install_action_continue, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInstallNotification(id, project, pkg, appName, filepath);
				confirmed = true;
			}
		});
		dlg.setNegativeButton(R.string.common_cancel, null);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Without confirmation, the failure result is sent with the same id, project and
				// package that came in the intent.
				if (!confirmed) {
					DownloadHelper.sendInstallResult(
							InstallConfirmActivity.this, id, project, pkg, false);
				}

				finish();
			}
		});
		dlg.show();
	}

	private void showInstallNotification(
			int id, String project, String pkg, String appname, String filepath) {
		// The result intent built from id, project and package is passed with the notification,
		// tying the later install outcome back to this download.
		NotificationHelper.show(this, pkg, filepath, null, DownloadHelper.installResultIntent(this, id, project, pkg));
	}

	public static void start(Context context,
			String project, String pkg, String appname, String filepath, int id) {
		Intent intent = new Intent(context, InstallConfirmActivity.class);
		intent.setData(Uri.fromFile(new File(filepath)));
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. The id
		// passed in must be non-zero or onCreate reports failure.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra.project", project);
		intent.putExtra("extra.pkg", pkg);
		intent.putExtra("extra.appname", appname);
		intent.putExtra("extra.filepath", filepath);
		intent.putExtra("extra.id", id);
		context.startActivity(intent);
	}
}
