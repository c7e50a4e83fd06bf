/*
 * Plain holder for one pay channel entry shown on the pay index page, with only getters and
 * setters.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 支付渠道：type 0 显示goldname，1 只显示logo；paytype 渠道代码（googleplay）
 */
public class ObvaNiaEntry {

	private int type;
	private String goldname;
	private String pic_url;
	/**
	 * ObvaNiaIndexActivty compares this with "googleplay" to decide whether a tap opens the Google
	 * pay page.
	 */
	private String paytype;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGoldname() {
		return goldname;
	}

	public void setGoldname(String goldname) {
		this.goldname = goldname;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
}
