package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;

/**
 * 找回账号的两个页面：官方找回、直接找回
 */
public class VelritoFindBackBody {

	private VelritoFindBackAccountActivity activity;

	public VelritoFindBackBody(VelritoFindBackAccountActivity activity) {
		this.activity = activity;
	}

	public void setOfficialAction(VelritoForgetPassAction officialAction) {
	}

	public void setTryPlayAction(VelritoTryPlayFindbackAction tryPlayAction) {
	}

	public View getOfficial() {
		return new View(activity);
	}

	public View getTryPlay() {
		return new View(activity);
	}

	public void holdSubmit() {
	}

	public void setVertical(boolean flag) {
	}

	public void setLandScape(boolean flag) {
	}
}
