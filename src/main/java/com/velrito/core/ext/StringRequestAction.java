/*
 * Sends a POST and passes the raw text reply to stringRequestHandle before notifying success;
 * errors go through requestFail. PostRequest and ResultListener have package access, so
 * JsonRequestAction reuses the same request with its own parsing.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrito.core.VelritoBaseAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回文本的POST请求
 */
public abstract class StringRequestAction extends VelritoBaseAction {

	public StringRequestAction(Context context) {
		super(context);
	}

	public abstract void stringRequestHandle(String result, int requestType);

	protected void getStringRequest(String url, final int requestType,
			Map<String, String> headers, Map<String, String> paras) {
		addRequest(new PostRequest(url, headers, paras, new ResultListener() {
			@Override
			public void onResult(String result) {
				stringRequestHandle(result, requestType);
				notifyForm(requestType, true);
			}

			@Override
			public void onFail(VolleyError error) {
				requestFail(error, requestType);
			}
		}));
	}

	/**
	 * Joins Volley's separate success and error listeners into one callback object.
	 */
	interface ResultListener {
		void onResult(String result);

		void onFail(VolleyError error);
	}

	/**
	 * POST请求：请求头加表单参数
	 */
	static class PostRequest extends StringRequest {
		private Map<String, String> headers;
		private Map<String, String> paras;

		PostRequest(String url, Map<String, String> headers,
				Map<String, String> paras, final ResultListener listener) {
			super(Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listener.onResult(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onFail(error);
				}
			});
			this.headers = headers;
			this.paras = paras;
			// Caching is turned off, so each call is sent to the server rather than answered from
			// Volley's cache.
			setShouldCache(false);
		}

		@Override
		public Map<String, String> getHeaders() {
			// Volley asks for the headers when it sends the request; null headers become an empty
			// map.
			return headers == null ? new HashMap<String, String>() : headers;
		}

		@Override
		protected Map<String, String> getParams() {
			// This may be null, as with the header-only getJsonRequest; Volley then sends no form
			// body.
			return paras;
		}
	}
}
