/*
 * Builds the two account recovery pages for the recovery activity and ties their submit buttons to
 * the actions given through the setters. Each getter inflates a new page and stores it in a field,
 * so holdSubmit, setVertical and setLandScape act on the page from the last matching getter call
 * and need that call first. A submit click runs isFilled, which stops on any blank field or else
 * shows loading, and only then hands the trimmed field text to the action.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;

/**
 * 找回账号的两个页面：官方找回、直接找回
 */
public class VelritoFindBackBody {

	private VelritoFindBackAccountActivity activity;
	/**
	 * Both actions are read only inside click handlers, so the setters must run before the user
	 * can press submit.
	 */
	private VelritoForgetPassAction officialAction;
	private VelritoTryPlayFindbackAction tryPlayAction;
	private ViewGroup official;
	private ViewGroup tryPlay;

	public VelritoFindBackBody(VelritoFindBackAccountActivity activity) {
		this.activity = activity;
	}

	public void setOfficialAction(VelritoForgetPassAction officialAction) {
		this.officialAction = officialAction;
	}

	public void setTryPlayAction(VelritoTryPlayFindbackAction tryPlayAction) {
		this.tryPlayAction = tryPlayAction;
	}

	/**
	 * 官方找回：输入邮箱，提交后服务器发送邮件
	 */
	public View getOfficial() {
		official = inflate("velrito_findback_official");
		final EditText email = getField(official, "eff_findback_email");
		official.findViewById(activity.getVelritoResId("eff_findback_submit", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isFilled(email)) {
							officialAction.forgetPassSubmit(email.getText().toString().trim());
						}
					}
				});
		return official;
	}

	/**
	 * 直接找回：游客的uid、恢复码（在恢复图片上），新帐号及密码
	 */
	public View getTryPlay() {
		tryPlay = inflate("velrito_findback_tryplay");
		final EditText uid = getField(tryPlay, "eff_tryplay_uid");
		final EditText recovery = getField(tryPlay, "eff_tryplay_recovery");
		final EditText account = getField(tryPlay, "eff_tryplay_account");
		final EditText password = getField(tryPlay, "eff_tryplay_password");
		tryPlay.findViewById(activity.getVelritoResId("eff_tryplay_submit", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isFilled(uid, recovery, account, password)) {
							// The password alone is sent untrimmed, so spaces typed into it are
							// kept.
							tryPlayAction.findBack(uid.getText().toString().trim(), recovery
									.getText().toString().trim(), account.getText().toString()
									.trim(), password.getText().toString());
						}
					}
				});
		return tryPlay;
	}

	/**
	 * 邮件已发送：官方找回的提交按钮不再响应
	 */
	public void holdSubmit() {
		// The button is found again by id on the stored page; getOfficial must have run, or
		// official is still null.
		View submit = official.findViewById(activity.getVelritoResId("eff_findback_submit", "id"));
		submit.setEnabled(false);
		submit.setOnClickListener(null);
	}

	/**
	 * @param flag
	 *            true为官方找回页面，false为直接找回页面
	 */
	public void setVertical(boolean flag) {
		// Each child gets these shares of the screen; if su was built with 720 and 1280, that is
		// 640 by 80 pixels.
		setLayout(flag ? official : tryPlay, 0.8888889f, 0.0625f);
	}

	public void setLandScape(boolean flag) {
		setLayout(flag ? official : tryPlay, 0.7984375f, 0.1f);
	}

	private void setLayout(ViewGroup page, float width, float height) {
		// Only direct children are resized; the page itself and deeper views keep their layout.
		for (int i = 0; i < page.getChildCount(); i++) {
			activity.su.setViewLayoutParams(page.getChildAt(i), width, height);
		}
	}

	private ViewGroup inflate(String layout) {
		return (ViewGroup) LayoutInflater.from(activity).inflate(
				activity.getVelritoResId(layout, "layout"), null);
	}

	private EditText getField(View page, String name) {
		return (EditText) page.findViewById(activity.getVelritoResId(name, "id"));
	}

	/**
	 * 有空的输入框时提示，不发请求；都填了时显示loading
	 */
	private boolean isFilled(EditText... fields) {
		for (EditText field : fields) {
			// Stops at the first blank field, so only one toast shows however many are empty; text
			// made only of spaces counts as blank.
			if (field.getText().toString().trim().length() == 0) {
				activity.showToast(activity.getResString("velrito_fill_all"));
				return false;
			}
		}
		// Loading is shown only when every field passed, just before the caller starts the action.
		activity.showLoading();
		return true;
	}
}
