/*
 * Carries one finished request to observers: its type number, the action's result map and whether
 * it succeeded. The map is held by reference, not copied.
 */
package com.velrito.core;

import java.util.Map;

/**
 * 请求结果：请求类型、返回数据及是否成功
 */
public class Form {

	private int requestType;
	private Map<String, Object> data;
	private boolean success;

	public Form(int requestType, Map<String, Object> data, boolean success) {
		this.requestType = requestType;
		this.data = data;
		this.success = success;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}
}
