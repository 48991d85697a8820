/*
 * Reads and writes the app's settings in one private SharedPreferences file. Each setter builds
 * its own edit and commits it synchronously, so the value can be read back as soon as it returns.
 * Getters fall back to defaults when a key is missing. The two ad methods work as a pair: closing
 * the ad stores a future time, and the check compares the current time with it.
 */
package com.renrorio.xgmtmj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.xgmtmj.beans.ClassBeans;
import com.renrorio.xgmtmj.beans.LocationInfo;
import com.renrorio.xgmtmj.beans.LoginInfo;

/**
 * 本地保存的设置与状态（SharedPreferences）：登录用户、城市、推送、版本检查、弹出广告等
 */
public class SharePerfenceUtil {

	private static final String FILE = "xgmtmj_config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录用户，null为退出登录（清除）
	 */
	public static void setUserInfo(Context context, LoginInfo info) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (info == null) {
			// Logging out removes the four keys, so getUserInfo then returns empty strings.
			editor.remove("user_id").remove("user_name").remove("user_tel").remove("user_img");
		} else {
			editor.putString("user_id", info.getId()).putString("user_name", info.getName())
					.putString("user_tel", info.getTel()).putString("user_img", info.getImg());
		}
		editor.commit();
	}

	/**
	 * 登录用户；未登录时各字段为空字符串
	 */
	public static LoginInfo getUserInfo(Context context) {
		SharedPreferences sp = sp(context);
		LoginInfo info = new LoginInfo();
		info.setId(sp.getString("user_id", ""));
		info.setName(sp.getString("user_name", ""));
		info.setTel(sp.getString("user_tel", ""));
		info.setImg(sp.getString("user_img", ""));
		return info;
	}

	/**
	 * 保存选择的城市（名称和id）
	 */
	public static void setChooseTargetCity(Context context, ClassBeans city) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (city == null) {
			editor.remove("city_name").remove("city_id");
		} else {
			// A null name or id is stored as "", so after a save the getter never returns null
			// fields.
			editor.putString("city_name", city.getName() == null ? "" : city.getName())
					.putString("city_id", city.getId() == null ? "" : city.getId());
		}
		editor.commit();
	}

	/**
	 * 选择的城市，没有保存过时为null
	 */
	public static ClassBeans getChooseTargetCity(Context context) {
		SharedPreferences sp = sp(context);
		// Only city_name decides whether a city was saved. city_id falls back to "" if it is
		// missing.
		if (!sp.contains("city_name")) {
			return null;
		}
		ClassBeans city = new ClassBeans();
		city.setName(sp.getString("city_name", ""));
		city.setId(sp.getString("city_id", ""));
		return city;
	}

	/**
	 * 定位到的城市；应用不做定位，各字段为空字符串（不为null）
	 */
	public static LocationInfo getLocationInfo(Context context) {
		// Returns a new, empty object and reads nothing from storage.
		return new LocationInfo();
	}

	public static void savePushState(Context context, boolean state) {
		sp(context).edit().putBoolean("push_state", state).commit();
	}

	/**
	 * 推送是否开启，默认开启
	 */
	public static boolean getPushState(Context context) {
		// Push counts as on until savePushState(false) is stored.
		return sp(context).getBoolean("push_state", true);
	}

	/**
	 * 列表是否需要刷新（登录状态改变后置为true）
	 */
	public static void setListUpdate(boolean update, Context context) {
		sp(context).edit().putBoolean("list_update", update).commit();
	}

	public static boolean getListUpdate(Context context) {
		return sp(context).getBoolean("list_update", false);
	}

	/**
	 * 保存版本检查结果（是否已是最新版本）和检查时间
	 */
	public static void saveState(Context context, boolean state) {
		// Stores the check result together with the current time, so getVersionTime reports when
		// this was last called.
		sp(context).edit().putBoolean("version_state", state)
				.putLong("version_time", System.currentTimeMillis()).commit();
	}

	/**
	 * 上次版本检查的时间（毫秒），没有检查过为0
	 */
	public static long getVersionTime(Context context) {
		return sp(context).getLong("version_time", 0L);
	}

	/**
	 * 关闭弹出广告时调用：hour小时之内不再显示
	 */
	public static void saveAdTime(Context context, String hour) {
		long millis = 0;
		try {
			// "1.5" hours gives 1.5 × 3,600,000 = 5,400,000 ms. A null or unparsable value throws,
			// is caught and leaves 0, so the ad may show again at once.
			millis = (long) (Double.parseDouble(hour) * 3600000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sp(context).edit().putLong("ad_show_time", System.currentTimeMillis() + millis).commit();
	}

	/**
	 * 弹出广告现在是否可以显示
	 */
	public static boolean getShouldAdShow(Context context) {
		// With no saved time the default of 0 is in the past, so an ad never closed can always
		// show.
		return System.currentTimeMillis() >= sp(context).getLong("ad_show_time", 0L);
	}

	/**
	 * 城市改变后，商品数据需要重新加载
	 */
	public static void setUpdateGoodsData(Context context) {
		// Only sets the flag to true. Nothing in this class resets it.
		sp(context).edit().putBoolean("update_goods_data", true).commit();
	}

	/**
	 * 城市改变后，商家数据需要重新加载
	 */
	public static void setUpdateMerchantData(Context context) {
		sp(context).edit().putBoolean("update_merchant_data", true).commit();
	}
}
