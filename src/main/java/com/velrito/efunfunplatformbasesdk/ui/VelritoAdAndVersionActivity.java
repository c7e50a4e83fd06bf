/*
 * Checks the server's version number against this app's versionCode as soon as the screen opens,
 * then reports the outcome through the platform's version listener and closes in the same step.
 * The update prompt is not cancelable, so the user can only move on by pressing its button, which
 * opens the store page and reports 300.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;

import java.util.Map;

/**
 * 版本检查界面：服务器上的当前版本高于本应用的versionCode时提示更新。
 * 结果：200 无需更新，300 去商店更新，400 检查失败
 */
@ContentViewInject(name = "velrito_version_layout")
public class VelritoAdAndVersionActivity extends VelritoBaseView {

	@ActionInject
	private VelritoCheckVersionAction versionAction;

	@Override
	public void init() {
		super.init();
		versionAction.checkVersion();
	}

	@Override
	public void requestSuccess(Form form) {
		Map<String, Object> map = form.getData();
		if (!"1000".equals(map.get("code").toString())) {
			report(400);
		} else if ((Integer) map.get("version") <= getVersionCode()) {
			report(200);
		} else {
			new AlertDialog.Builder(this).setTitle(getResString("eff_version_update_title"))
					.setMessage(getResString("eff_version_update_message")).setCancelable(false)
					.setPositiveButton(getResString("eff_version_update_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
									+ getPackageName())));
							report(300);
						}
					}).show();
		}
	}

	@Override
	public void requestFail(Form form) {
		report(400);
	}

	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives local version 0, so any server version above 0 triggers the
			// update prompt.
			return 0;
		}
	}

	/**
	 * 通知版本检查结果并关闭界面
	 */
	private void report(int resultCode) {
		// The success flag is true only for 200; 300 and 400 both pass false.
		VelritoBasePlatform.getInstance().getVersionListener().onCheckVersionResult(resultCode, resultCode == 200);
		finish();
	}
}
