/*
 * Hashes a string with MD5 for use as a cache file name.
 */
package com.renrorio.xgmtmj.utils;

import java.security.MessageDigest;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 字符串的MD5（32位小写十六进制），用作缓存文件名；null按空字符串算
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte into 0 to 255, and %02x pads it to two
				// digits; byte -1 gives "ff". So 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the result is an empty string rather than null.
			return "";
		}
	}
}
