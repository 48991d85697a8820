/*
 * Process-wide state kept in public static fields. Every screen reads and writes the same values,
 * with no locking and no copies. Values last only while the process lives and reset to the
 * defaults shown here on a fresh start. The two order lists are shared, mutable objects, so
 * anything one screen adds stays visible to the others until someone clears it.
 */
package com.renrorio.xgmtmj.constant;

import android.os.Environment;

import com.renrorio.xgmtmj.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享的状态与常量
 */
public class Constant {
	/** 首页分类表格选中的分类id与名称 */
	public static String id = "";
	public static String name = "";
	/** 主页面要打开的标签：0首页，1我的，2分类，3更多 */
	public static int tableindex = 0;
	/** 分类页要选中的分类位置 */
	public static int categoryindex = 0;
	/** 是否由首页分类表格进入分类页 */
	public static boolean fromhome = false;
	/** 为true时首页商品/广告不写入本地缓存 */
	public static boolean dbgoodslocked = false;
	public static boolean dbadlocked = false;
	/** 最后选中的收货地址（显示文字）及其在列表中的位置，-1为未选 */
	public static String address = "";
	public static int address_id = -1;
	/** 待提交的订单（每个卖家一个，orderList为其商品） */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	/** 订单提交成功后要从购物车删除的商品 */
	public static List<Order> cacheDeletelist = new ArrayList<Order>();
	/** 百度开放平台的API Key */
	public static final String BAIDU = "xgmtmj_baidu_api_key";
	/** 图片缓存目录 */
	public static final String IMG_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/xgmtmj/imgcache/";
}
