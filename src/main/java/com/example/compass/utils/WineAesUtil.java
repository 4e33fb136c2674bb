/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns URL-safe Base64 without
 * line breaks.
 */
package com.example.compass.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备号加密（AES），服务器用同一密钥校验
 */
public class WineAesUtil {

	private static final String KEY = "RekUprrRmgIef158";

	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key string's UTF-8 bytes serve directly as the key, so their length must be 16,
			// 24 or 32.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e("encrypt", String.valueOf(e));
			// Any failure gives "" instead of throwing.
			return "";
		}
	}
}
