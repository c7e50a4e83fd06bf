/*
 * Thrown by FileHelper.writeFile when the bitmap util reports no SD card.
 */
package com.velrito.exception;

/**
 * SD卡不可用
 */
public class SDUnavailableException extends Exception {

	public SDUnavailableException(String message) {
		super(message);
	}
}
