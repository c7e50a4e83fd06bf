package com.velrito.efunfunplatformbasesdk.util;

/**
 * SDK常量
 */
public class VelritoConstant {

	/**
	 * 游戏编码，initPlatform时从资源game_code读取
	 */
	public static String GAME_CODE = null;
}
