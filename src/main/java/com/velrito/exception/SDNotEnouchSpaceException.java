/*
 * Thrown by FileHelper.writeFile when the data exceeds the target folder's usable space.
 */
package com.velrito.exception;

/**
 * SD卡空间不足
 */
public class SDNotEnouchSpaceException extends Exception {

	public SDNotEnouchSpaceException(String message) {
		super(message);
	}
}
