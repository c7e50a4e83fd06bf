/*
 * Base of the request actions. addRequest runs requestBefore and then queues a Volley request. The
 * subclass handler fills map, and notifyForm then wraps it in a Form for every registered
 * Observer.
 */
package com.velrito.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 所有请求action的基类：发送请求，处理结果后通知观察者
 */
public abstract class VelritoBaseAction extends Observable {

	/**
	 * One queue is shared by all actions; it is rebuilt when an action brings a different
	 * application context.
	 */
	private static RequestQueue queue;
	private static Context queueContext;
	protected Context context;
	protected Map<String, Object> map = new HashMap<String, Object>();

	public VelritoBaseAction(Context context) {
		this.context = context;
	}

	protected Map<String, Object> getEmptyMap() {
		return new HashMap<String, Object>();
	}

	/**
	 * 每次请求之前调用
	 */
	public abstract void requestBefore();

	public abstract void requestFailHandle(VolleyError error, int requestType);

	protected void addRequest(Request<?> request) {
		requestBefore();
		Context app = context.getApplicationContext();
		if (queue == null || queueContext != app) {
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		queue.add(request);
	}

	protected void requestFail(VolleyError error, int requestType) {
		// The fail handler runs first so that the Form carries the failure map.
		requestFailHandle(error, requestType);
		notifyForm(requestType, false);
	}

	/**
	 * 处理完成后通知观察者
	 */
	protected void notifyForm(int requestType, boolean success) {
		// Without setChanged, Observable.notifyObservers returns without notifying anyone.
		setChanged();
		notifyObservers(new Form(requestType, map, success));
	}
}
