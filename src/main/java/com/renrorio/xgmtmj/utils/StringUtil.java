/*
 * Formats server times as text and looks up map keys by value.
 */
package com.renrorio.xgmtmj.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 把服务器的时间（Unix秒，也接受毫秒）转成日期文字，例如"2015-06-01 16:00"；不是数字时原样返回
	 */
	public static String pareData(String time) {
		// Null or empty input, and anything with a non-digit such as a minus sign or a space, goes
		// back unchanged; null becomes "".
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return time == null ? "" : time;
		}
		long t = Long.parseLong(time);
		// Up to 10 digits counts as seconds and is multiplied by 1000. Longer input counts as
		// milliseconds. The output uses the device's default time zone.
		if (time.length() <= 10) {
			t = t * 1000;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
	}

	/**
	 * 返回map中第一个值等于value的键，没有时返回null
	 */
	public static String getKeyByValuesInMap(Map<String, String> map, String value) {
		if (map == null || value == null) {
			return null;
		}
		// "First" follows the map's iteration order, so with a HashMap and duplicate values the
		// key returned is not predictable.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
}
