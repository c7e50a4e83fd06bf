/*
 * init reads the user and server from the launching intent, shows loading and asks
 * VelritoPayChannelAction for the channel list; the answer comes back later on the UI thread
 * through requestSuccess or requestFail. Code "1000" fills the list, and a tap on a googleplay
 * entry starts VelritoGooglePayActivity with the server, user, game code and role extras this page
 * was given. Closing is reported to the platform's page close listener only once.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoPayChannelAction;
import com.velrito.efunfunplatformbasesdk.adapter.ObvaNiaItemAdapter;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;

/**
 * 充值首页：服务器返回的支付渠道列表，点击Google Play进入Google支付页；关闭时通知游戏
 */
@ContentViewInject(name = "velrito_obvania_index")
public class ObvaNiaIndexActivty extends VelritoBaseView {

	/** 关闭充值页时回调onPageClosed的代码 */
	public static final int PAY_PAGE_CLOSED = 1;

	@ViewInject(name = "eff_newpay_list")
	private ListView payList;

	@ViewInject(name = "eff_back", onClick = "onClick")
	private View back;

	@ActionInject
	private VelritoPayChannelAction payChannelAction;

	private VelritoUser user;
	private VelritoServerInfo serverInfo;

	@Override
	public void init() {
		// Both extras are dereferenced right away, so the launcher must supply "userinfo" and
		// "serverinfo".
		user = (VelritoUser) getIntent().getSerializableExtra("userinfo");
		serverInfo = getIntent().getParcelableExtra("serverinfo");
		// Loading stays up until requestSuccess or requestFail calls disLoading.
		showLoading();
		payChannelAction.getPayChannel(user.getLoginId(), serverInfo.getServerid());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == back) {
			finish();
		}
	}

	@Override
	public void finish() {
		// 只在第一次关闭时通知（velritoExit会再次关闭已关闭的界面）
		boolean closed = isFinishing();
		// isFinishing is read before super.finish turns it true, so only the first call sees false
		// and notifies the listener.
		super.finish();
		if (!closed) {
			VelritoBasePlatform.getInstance().getPageCloseListener().onPageClosed(PAY_PAGE_CLOSED);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Any other code, a missing one included, shows the request-failed toast and leaves the
		// list empty.
		if (!"1000".equals(form.getData().get("code"))) {
			showToast(getResString("velrito_request_faile"));
			return;
		}
		// Final so the click listener below reads the same list the adapter shows, mapping a
		// position straight to an entry.
		final List<ObvaNiaEntry> list = (List<ObvaNiaEntry>) form.getData().get("list");
		payList.setAdapter(new ObvaNiaItemAdapter(this, list, screenHeight, screenWidth));
		payList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only googleplay entries react; taps on other channels do nothing.
				if ("googleplay".equals(list.get(position).getPaytype())) {
					Intent intent = new Intent(ObvaNiaIndexActivty.this, VelritoGooglePayActivity.class);
					intent.putExtra("sv", serverInfo.getServerid());
					intent.putExtra("uid", user.getLoginId());
					intent.putExtra("gameCode", VelritoConstant.GAME_CODE);
					intent.putExtra("serverName", serverInfo.getName());
					// Role name and role id come from this page's own "role" and "rid" extras and
					// pass on as null when absent.
					intent.putExtra("roleName", getIntent().getStringExtra("role"));
					intent.putExtra("rid", getIntent().getStringExtra("rid"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
