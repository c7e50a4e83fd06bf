/*
 * Wraps the JDK's standard Base64 encoder and decoder, and turns the IllegalArgumentException that
 * decoding throws on malformed input into a checked Base64DecoderException.
 */
package com.velrito.trade.util;

import java.util.Base64;

/**
 * Standard Base64 (with padding).
 */
public class VelritoBase64 {

	public static String encode(byte[] source) {
		return Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
