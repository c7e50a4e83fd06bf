/*
 * Sends a POST whose reply is parsed as JSON, passes it to jsonRequestHandle and then notifies
 * observers of success. A network error or an unparsable reply goes through requestFail instead.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.VelritoBaseAction;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回JSON的POST请求
 */
public abstract class JsonRequestAction extends VelritoBaseAction {

	public JsonRequestAction(Context context) {
		super(context);
	}

	public abstract void jsonRequestHandle(JSONObject result, int requestType);

	protected void getJsonRequest(String url, int requestType,
			Map<String, String> headers) {
		// This form sends no form parameters; the request carries headers only.
		getJsonRequest(url, requestType, headers, null);
	}

	protected void getJsonRequest(String url, final int requestType,
			Map<String, String> headers, Map<String, String> paras) {
		addRequest(new StringRequestAction.PostRequest(url, headers, paras,
				new StringRequestAction.ResultListener() {
					@Override
					public void onResult(String result) {
						try {
							jsonRequestHandle(new JSONObject(result), requestType);
						} catch (JSONException e) {
							// The return keeps a reply that is not JSON from also being reported
							// as a success.
							requestFail(new VolleyError(e), requestType);
							return;
						}
						notifyForm(requestType, true);
					}

					@Override
					public void onFail(VolleyError error) {
						requestFail(error, requestType);
					}
				}));
	}
}
