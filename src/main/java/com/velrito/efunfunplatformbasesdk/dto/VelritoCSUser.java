package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 客服中心用户
 */
public class VelritoCSUser {
}
