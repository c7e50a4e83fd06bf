/*
 * Logged-in user record, Serializable so it can travel as the "userinfo" Intent extra that the
 * bind, pay and customer-service pages read back with getSerializableExtra.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import java.io.Serializable;

/**
 * 登录用户
 */
public class VelritoUser implements Serializable {

	/**
	 * Fixed serialization version; changing it stops earlier serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private String loginId;
	private String sessionid;
	/**
	 * "1" 为游客
	 */
	private String state;
	private String userType;
	private String value;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Prints every field, and a null field appears as the text "null".
		return "VelritoUser [loginId=" + loginId + ", sessionid=" + sessionid
				+ ", state=" + state + ", userType=" + userType + ", value="
				+ value + "]";
	}
}
