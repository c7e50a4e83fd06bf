/*
 * Customer-service web page that extends VelritoWebFaceBookFansActivity, supplying its own page
 * URL built from the intent extras.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.net.Uri;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.view.annotation.ContentViewInject;

/**
 * 客服中心：带用户id、服务器id和角色名的客服页面
 */
@ContentViewInject(name = "velrito_web_layout")
public class VelritoCsCenterActivity extends VelritoWebFaceBookFansActivity {

	@Override
	protected String getPageUrl() {
		// Both "userinfo" and "serverinfo" are dereferenced, so the launcher must pass them.
		VelritoUser user = (VelritoUser) getIntent().getSerializableExtra("userinfo");
		VelritoServerInfo serverInfo = getIntent().getParcelableExtra("serverinfo");
		// appendQueryParameter percent-encodes each value, so a role name with spaces or non-ASCII
		// text still forms a valid query.
		return Uri.parse(getResString("eff_cs_center_url")).buildUpon()
				.appendQueryParameter("gamecode", VelritoConstant.GAME_CODE)
				.appendQueryParameter("userid", user.getLoginId())
				.appendQueryParameter("serverid", serverInfo.getServerid())
				.appendQueryParameter("rolename", getIntent().getStringExtra("rolename")).toString();
	}

	/**
	 * 客服页面关闭时不通知页面关闭监听
	 */
	@Override
	protected void onPageClosed() {
	}
}
