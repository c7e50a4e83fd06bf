package com.obvania.efunfunpaysdk;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import org.json.JSONObject;

public class VelritoGooglePayAction extends JsonRequestAction {

	public VelritoGooglePayAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void getItem(String uid, String sv) {
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
	}
}
