/*
 * Guest binding screen: submit sends the guest user from the "userinfo" extra, together with the
 * entered account and password, to VelritoBindAction, and the reply comes back through
 * requestSuccess. On code "1000" the platform stores the bind state and the bound login id before
 * the bind listener is told and the screen closes; other codes only show a toast.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 游客绑定界面：输入帐号和密码，把游客绑定到这个帐号
 */
@ContentViewInject(name = "velrito_bind_layout")
public class VelritoBindActivity extends VelritoBaseView {

	@ActionInject
	private VelritoBindAction bindAction;

	@ViewInject(name = "eff_bind_account")
	private EditText eff_bind_account;

	@ViewInject(name = "eff_bind_password")
	private EditText eff_bind_password;

	@ViewInject(name = "eff_bind_submit", onClick = "onClick")
	private Button eff_bind_submit;

	@ViewInject(name = "eff_bind_back", onClick = "onClick")
	private Button eff_bind_back;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == eff_bind_submit) {
			showLoading();
			bindAction.bindGuest((VelritoUser) getIntent().getSerializableExtra("userinfo"),
					eff_bind_account.getText().toString().trim(), eff_bind_password.getText().toString());
		} else {
			// Any click other than submit, which here can only be the back button, closes the
			// screen.
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		String code = form.getData().get("code").toString();
		if ("1000".equals(code)) {
			VelritoUser user = (VelritoUser) form.getData().get("userinfo");
			VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
			platform.setIsBindState(this, true);
			platform.setBindAccount(this, user.getLoginId());
			platform.getBindListener().onBindResult(user);
			finish();
		} else {
			// Codes 1001 and 1006 get their own messages; every other failure code shares one
			// bind-failed text.
			showToast(getResString("1001".equals(code) ? "eff_bind_account_taken"
					: "1006".equals(code) ? "velrito_login_1006" : "eff_find_back_bind_fail"));
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
