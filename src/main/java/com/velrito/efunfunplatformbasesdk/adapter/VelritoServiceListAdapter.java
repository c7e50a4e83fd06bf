/*
 * Lists server names for the change-server screen. The first row gets its own background, and
 * sizes come from the screen dimensions exposed by the activity's su field. Rows inflate on demand
 * and keep their TextView in a tag for reuse.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;

import java.util.List;

public class VelritoServiceListAdapter extends BaseAdapter {
	private VelritoChangeServiceActivity activity;

	private List<VelritoServerInfo> serverInfos;

	public VelritoServiceListAdapter(VelritoChangeServiceActivity activity, List<VelritoServerInfo> serverInfos) {
		this.activity = activity;
		this.serverInfos = serverInfos;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return serverInfos != null ? serverInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and id 0 below, so servers cannot be fetched through
		// the adapter; they have to come from serverInfos by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelritoServerInfo serverInfo = serverInfos.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Inflated with no parent, and the layout and id are resolved by name in the
			// activity's package.
			convertView = View.inflate(
					activity,
					activity.getResources().getIdentifier("velrito_services_item", "layout",
							activity.getPackageName()), null);

			viewHolder.service = (TextView) convertView.findViewById(activity
					.getResources().getIdentifier("eff_service", "id",
							activity.getPackageName()));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.service.setText(serverInfo.getName());
		// Row 0 uses eff_service_bg and every other row uses eff_hot_service.
		if (position != 0) {
			viewHolder.service.setBackgroundResource(activity.getResources()
					.getIdentifier("eff_hot_service", "drawable",
							activity.getPackageName()));
		} else {
			viewHolder.service.setBackgroundResource(activity.getResources()
					.getIdentifier("eff_service_bg", "drawable",
							activity.getPackageName()));
		}

		// The text size is about one twenty-fourth of the shorter screen side in pixels: a
		// 720-pixel width in portrait, or a 720-pixel height in landscape, gives 30px. Portrait
		// passes ratios 0.41111112 and 86/1280, and landscape passes 148/640 and 86/720.
		if (activity.su.getScreenHeight() > activity.su.getScreenWidth()) {
			activity.su.setViewLayoutParams(viewHolder.service, 0.41111112f, 86.0f / 1280.0f);
			viewHolder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.su.getScreenWidth()
					* 0.041666668f);
		} else {
			activity.su.setViewLayoutParams(viewHolder.service, 148.0f / 640.0f, 86.0f / 720.0f);
			viewHolder.service.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.su.getScreenHeight()
					* 0.041666668f);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView service;
	}

}
