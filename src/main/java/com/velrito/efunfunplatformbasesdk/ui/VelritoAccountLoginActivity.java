/*
 * Account login screen that extends VelritoLoginActivity with its own layout and buttons. The
 * "isBinded" extra decides two things: whether the account field is prefilled from "bindedName",
 * and whether Back reopens VelritoLoginActivity before closing. Login shows loading and sends the
 * account and password to VelritoLoginAction.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 帐号登录界面：帐号、密码、登录、返回及找回帐号。登录的结果（type 1）由登录界面的requestSuccess处理：
 * 1000保存登录信息并关闭，其他的code显示对应的提示
 */
@ContentViewInject(name = "velrito_account_login_layout")
public class VelritoAccountLoginActivity extends VelritoLoginActivity {

	@ActionInject
	private VelritoLoginAction loginAction;
	@ViewInject(name = "eff_account_root")
	private LinearLayout eff_account_root;
	@ViewInject(name = "eff_account")
	private EditText eff_account;
	@ViewInject(name = "eff_password")
	private EditText eff_password;
	@ViewInject(name = "eff_login", onClick = "onClick")
	private Button eff_login;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	/**
	 * 找回帐号
	 */
	@ViewInject(name = "eff_find_back", onClick = "onClick")
	private TextView eff_find_back;

	/**
	 * 不调用super.init()：登录界面的按钮不在本界面上
	 */
	@Override
	public void init() {
		// 游客已绑定时带入绑定的帐号
		if (getIntent().getBooleanExtra("isBinded", false)) {
			eff_account.setText(getIntent().getStringExtra("bindedName"));
		}
	}

	@Override
	public void setVertical() {
		setLayout("velrito_layout_bg_s", 0.8888889f, 0.0625f);
	}

	@Override
	public void setLandScape() {
		setLayout("velrito_layout_bg_h", 0.7984375f, 0.1f);
	}

	/**
	 * Shared by both orientations: sets the root background drawable by name, then gives the
	 * account field, password field and login button the same width and height factors through su.
	 */
	private void setLayout(String background, float width, float height) {
		eff_account_root.setBackground(ResLoader.getDrawable(this, background));
		su.setViewLayoutParams(eff_account, width, height);
		su.setViewLayoutParams(eff_password, width, height);
		su.setViewLayoutParams(eff_login, width, height);
	}

	@Override
	public void onClick(View v) {
		if (v == eff_login) {
			showLoading();
			// Only the account is trimmed; the password goes out exactly as typed, so leading or
			// trailing spaces count.
			loginAction.login(eff_account.getText().toString().trim(), eff_password.getText()
					.toString());
		} else if (v == eff_back) {
			// 从登录界面打开时登录界面已关闭，返回时重新打开；游客绑定时打开的，登录界面还在
			if (!getIntent().getBooleanExtra("isBinded", false)) {
				Intent intent = new Intent(this, VelritoLoginActivity.class);
				// Carries the original logintype extra forward so the reopened login screen gets
				// the same value.
				intent.putExtra("logintype", getIntent().getStringExtra("logintype"));
				startActivity(intent);
			}
			finish();
		} else if (v == eff_find_back) {
			startActivity(new Intent(this, VelritoFindBackAccountActivity.class));
		}
	}
}
