/*
 * Server picker: init requests the server list, requestSuccess keeps it in serverInfos and shows
 * it in a grid, and a tap saves the chosen server through the platform, tells the change-service
 * listener and closes. The grid has 2 columns in portrait and 4 in landscape, set after init by
 * the base class.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServiceListAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoServiceListAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;

/**
 * 切换服务器界面：服务器列表，点选后保存并通知切换成功
 */
@ContentViewInject(name = "velrito_change_service_layout")
public class VelritoChangeServiceActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {

	@ActionInject
	private VelritoServiceListAction serviceAction;

	@ViewInject(name = "eff_service_grid")
	private GridView eff_service_grid;

	@ViewInject(name = "eff_service_back", onClick = "onClick")
	private Button eff_service_back;

	private List<VelritoServerInfo> serverInfos;

	@Override
	public void init() {
		super.init();
		// The listener can be set before any adapter exists, because the base onCreate calls init
		// after view injection.
		eff_service_grid.setOnItemClickListener(this);
		showLoading();
		serviceAction.getServiceList();
	}

	@Override
	public void setVertical() {
		super.setVertical();
		eff_service_grid.setNumColumns(2);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_service_grid.setNumColumns(4);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Kept in a field because onItemClick maps a grid position back to this same list the
		// adapter was given.
		serverInfos = (List<VelritoServerInfo>) form.getData().get("serverlist");
		if (serverInfos.isEmpty()) {
			showToast(getResString("eff_service_list_null"));
		} else {
			eff_service_grid.setAdapter(new VelritoServiceListAdapter(this, serverInfos));
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VelritoServerInfo serverInfo = serverInfos.get(position);
		// The server is saved before the listener hears of it and before the screen closes.
		VelritoBasePlatform.getInstance().saveServerInfo(this, serverInfo);
		VelritoBasePlatform.getInstance().getServiceListener().changeSuccess(serverInfo);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Back is the only view bound to onClick here, so any click closes without choosing a
		// server.
		finish();
	}
}
