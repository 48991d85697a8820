/*
 * Checks whether the device has a connected network and turns the server's JSON replies into bean
 * objects. Every method is static and no state is shared. Each public parser builds a JSONObject
 * from the reply text and copies fields out with optString, so a missing key becomes an empty
 * string instead of an error. Lists are read with getJSONArray, which throws if the array is
 * absent. The private helpers analyClassArray, analyGoods, analyCommentArray and analyOrder hold
 * field mappings that two parsers share, so changing one of them changes both replies.
 */
package com.renrorio.xgmtmj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrorio.xgmtmj.beans.AboatWe;
import com.renrorio.xgmtmj.beans.Address;
import com.renrorio.xgmtmj.beans.AdvertisementBean;
import com.renrorio.xgmtmj.beans.City;
import com.renrorio.xgmtmj.beans.ClassBeans;
import com.renrorio.xgmtmj.beans.Comment;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.beans.ImgBean;
import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.beans.MerchantInfoBean;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.beans.PlatformAdBean;
import com.renrorio.xgmtmj.beans.SearchList;
import com.renrorio.xgmtmj.beans.Version;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态判断与服务器返回数据（JSON）的解析。各接口的格式见协议说明。
 */
public class Utils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkEnable(Context context) {
		// getSystemService can return null, and in that case the method reports no network instead
		// of throwing.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// With no default network the active info is null. A network that is still connecting is
		// not counted, because only isConnected() gives true.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 返回码 {"code":"X"} */
	public static String analyCheck(String res) throws JSONException {
		// A reply without "code" yields an empty string. Text that is not a JSON object throws
		// JSONException to the caller.
		return new JSONObject(res).optString("code");
	}

	/** 验证码等返回码 {"code":"X"}，res为null时返回"" */
	public static String analygetCode(String res) throws JSONException {
		// The null check lets a caller that got no reply at all compare against "" instead of
		// catching an exception.
		return res == null ? "" : analyCheck(res);
	}

	/** 库存查询 {"code":"1"}为库存充足 */
	public static String analyCheck_kucun(String res) throws JSONException {
		// Parses exactly as analyCheck does. The caller decides what a given code means.
		return analyCheck(res);
	}

	/** 首页广告图 */
	public static ArrayList<AdvertisementBean> analyAdvertisement1(String res) throws JSONException {
		ArrayList<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		// If "list" is missing or is not an array, getJSONArray throws and no partial list is
		// returned. An empty array gives an empty list.
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if an element of the array is not an object.
			JSONObject obj = array.getJSONObject(i);
			AdvertisementBean bean = new AdvertisementBean();
			bean.setId(obj.optString("id"));
			bean.setType(obj.optString("type"));
			bean.setPath(obj.optString("path"));
			bean.setAdress(obj.optString("adress"));
			list.add(bean);
		}
		return list;
	}

	/** 平台弹出广告 */
	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res) throws JSONException {
		ArrayList<PlatformAdBean> list = new ArrayList<PlatformAdBean>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PlatformAdBean bean = new PlatformAdBean();
			bean.setPath(obj.optString("path"));
			bean.setJumpurl(obj.optString("jumpurl"));
			bean.setHour(obj.optString("hour"));
			bean.setShowonce(obj.optString("showonce"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 分类列表，name为返回数据中列表的名称
	 */
	public static ArrayList<ClassBeans> analygetInforClassList(String res, String name) throws JSONException {
		// The caller names the key because different replies hold the class array under different
		// names.
		return analyClassArray(new JSONObject(res).getJSONArray(name));
	}

	/**
	 * Recurses into each entry's "subclass" array, so the result nests as deeply as the JSON does.
	 * For example, {"x":[{"id":"1","subclass":[{"id":"11"}]}]} gives one bean whose subclass list
	 * holds one bean with id "11". An absent or empty subclass array leaves setSubclass uncalled.
	 */
	private static ArrayList<ClassBeans> analyClassArray(JSONArray array) throws JSONException {
		ArrayList<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ClassBeans bean = new ClassBeans();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setIcon(obj.optString("icon"));
			bean.setCount(obj.optString("count"));
			// optJSONArray returns null both when the key is missing and when its value is not an
			// array.
			JSONArray sub = obj.optJSONArray("subclass");
			if (sub != null && sub.length() > 0) {
				bean.setSubclass(analyClassArray(sub));
			}
			list.add(bean);
		}
		return list;
	}

	/** 商品列表（也用于收藏的商品） */
	public static ArrayList<GoodsListBean> analyGoodsList(String res) throws JSONException {
		ArrayList<GoodsListBean> list = new ArrayList<GoodsListBean>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			// Each entry goes through analyGoods, so list items and the detail reply use one field
			// mapping.
			list.add(analyGoods(array.getJSONObject(i)));
		}
		return list;
	}

	/** 商品详情 */
	public static GoodsListBean analyGoodsInfo(String res) throws JSONException {
		// The detail reply is a single object that uses the same keys as a list entry.
		return analyGoods(new JSONObject(res));
	}

	/**
	 * Does not throw: every field is read with optString, so an unknown or missing key just leaves
	 * that field empty.
	 */
	private static GoodsListBean analyGoods(JSONObject obj) {
		GoodsListBean bean = new GoodsListBean();
		bean.setId(obj.optString("id"));
		bean.setType(obj.optString("type"));
		bean.setName(obj.optString("name"));
		bean.setPrice(obj.optString("price"));
		bean.setIcon(obj.optString("icon"));
		bean.setE_uid(obj.optString("e_uid"));
		bean.setCompany(obj.optString("company"));
		bean.setNature(obj.optString("nature"));
		bean.setFreight(obj.optString("freight"));
		bean.setDetails(obj.optString("details"));
		bean.setCollect(obj.optString("collect"));
		return bean;
	}

	/** 版本信息，res为null时返回null */
	public static Version analyversion(String res, Context context) throws JSONException {
		// The caller must check for null, because a missing reply gives null rather than an empty
		// Version.
		if (res == null) {
			return null;
		}
		JSONObject obj = new JSONObject(res);
		Version version = new Version();
		version.setVersion(obj.optString("version"));
		version.setUrl(obj.optString("url"));
		version.setContent(obj.optString("content"));
		return version;
	}

	/** 关于我们 */
	public static AboatWe analyAboatWe(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		AboatWe bean = new AboatWe();
		bean.setContact(obj.optString("contact"));
		bean.setTel(obj.optString("tel"));
		bean.setEmail(obj.optString("email"));
		bean.setContent(obj.optString("content"));
		bean.setPath(obj.optString("path"));
		return bean;
	}

	/** 城市列表 */
	public static ArrayList<City> analygetCityList(String res) throws JSONException {
		ArrayList<City> list = new ArrayList<City>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			City city = new City();
			city.setId(obj.optString("id"));
			city.setName(obj.optString("name"));
			list.add(city);
		}
		return list;
	}

	/** 评论列表 */
	public static ArrayList<Comment> analyCommentList(String res) throws JSONException {
		// The comment array is parsed by the same helper that analyMerchantInfo uses.
		return analyCommentArray(new JSONObject(res).getJSONArray("list"));
	}

	private static ArrayList<Comment> analyCommentArray(JSONArray array) throws JSONException {
		ArrayList<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Comment comment = new Comment();
			comment.setName(obj.optString("name"));
			comment.setImg(obj.optString("img"));
			comment.setTime(obj.optString("time"));
			comment.setContent(obj.optString("content"));
			list.add(comment);
		}
		return list;
	}

	/** 商铺详情（含最新的几条评论） */
	public static MerchantInfoBean analyMerchantInfo(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		MerchantInfoBean bean = new MerchantInfoBean();
		bean.setId(obj.optString("id"));
		bean.setCompany(obj.optString("company"));
		bean.setNote(obj.optString("note"));
		bean.setAddress(obj.optString("address"));
		bean.setTel(obj.optString("tel"));
		bean.setDetails(obj.optString("details"));
		bean.setCoordinates(obj.optString("coordinates"));
		bean.setCollect(obj.optString("collect"));
		// A merchant without "commentList" gets an empty list rather than null, so callers can
		// iterate over it without a check.
		JSONArray comments = obj.optJSONArray("commentList");
		bean.setCommentList(comments == null ? new ArrayList<Comment>() : analyCommentArray(comments));
		return bean;
	}

	/** 图片列表 */
	public static ArrayList<ImgBean> analyImgBean(String res) throws JSONException {
		ArrayList<ImgBean> list = new ArrayList<ImgBean>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ImgBean bean = new ImgBean();
			bean.setPath(obj.optString("path"));
			list.add(bean);
		}
		return list;
	}

	/** 收货地址列表 */
	public static ArrayList<Address> analyAddress(String res) throws JSONException {
		ArrayList<Address> list = new ArrayList<Address>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Address address = new Address();
			address.setId(obj.optString("id"));
			address.setContact(obj.optString("contact"));
			address.setTel(obj.optString("tel"));
			address.setArea(obj.optString("area"));
			address.setAddress(obj.optString("address"));
			list.add(address);
		}
		return list;
	}

	/**
	 * 订单列表，name为返回数据中列表的名称（getOrderList / getOrderInfo）
	 */
	public static ArrayList<Order> analygetOrderList(String res, String name) throws JSONException {
		ArrayList<Order> list = new ArrayList<Order>();
		// Each order's nested "orderList" is parsed with analyOrder into child Order objects. A
		// missing nested array gives an empty child list. For example, one order holding two lines
		// yields one Order whose getOrderList has size 2.
		JSONArray array = new JSONObject(res).getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Order order = analyOrder(obj);
			ArrayList<Order> items = new ArrayList<Order>();
			JSONArray itemArray = obj.optJSONArray("orderList");
			if (itemArray != null) {
				for (int j = 0; j < itemArray.length(); j++) {
					items.add(analyOrder(itemArray.getJSONObject(j)));
				}
			}
			order.setOrderList(items);
			list.add(order);
		}
		return list;
	}

	/**
	 * Used for both the order header and its lines. One Order type therefore carries header keys
	 * (orderNum, totalPrice) and line keys (gid, count), and whichever keys are absent at a given
	 * level stay empty.
	 */
	private static Order analyOrder(JSONObject obj) {
		Order order = new Order();
		order.setOrderId(obj.optString("orderId"));
		order.setOrderNum(obj.optString("orderNum"));
		order.setName(obj.optString("name"));
		order.setE_uid(obj.optString("e_uid"));
		order.setTel(obj.optString("tel"));
		order.setAddress(obj.optString("address"));
		order.setTime(obj.optString("time"));
		order.setTotalPrice(obj.optString("totalPrice"));
		order.setFreight(obj.optString("freight"));
		order.setPay(obj.optString("pay"));
		order.setDelivery(obj.optString("delivery"));
		order.setUsed(obj.optString("used"));
		order.setComment(obj.optString("comment"));
		order.setClaim(obj.optString("claim"));
		order.setNature(obj.optString("nature"));
		order.setRemark(obj.optString("remark"));
		order.setWuliu(obj.optString("wuliu"));
		order.setKuaidi(obj.optString("kuaidi"));
		order.setId(obj.optString("id"));
		order.setInfoId(obj.optString("infoId"));
		order.setGid(obj.optString("gid"));
		order.setGoodsName(obj.optString("goodsName"));
		order.setIcon(obj.optString("icon"));
		order.setPrice(obj.optString("price"));
		order.setCount(obj.optString("count"));
		return order;
	}

	/** 提交订单的结果：state 1成功，2失败，3库存不足 */
	public static Order analySubmitOrder(String res) throws JSONException {
		// Only these five fields are filled. Everything else in the returned Order keeps its
		// default.
		JSONObject obj = new JSONObject(res);
		Order order = new Order();
		order.setState(obj.optString("state"));
		order.setOrderId(obj.optString("orderId"));
		order.setOrderNum(obj.optString("orderNum"));
		order.setTotalPrice(obj.optString("totalPrice"));
		order.setName(obj.optString("name"));
		return order;
	}

	/** 搜索结果（商品、商铺、资讯） */
	public static ArrayList<SearchList> analySearchList(String res) throws JSONException {
		ArrayList<SearchList> list = new ArrayList<SearchList>();
		JSONArray array = new JSONObject(res).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			SearchList bean = new SearchList();
			bean.setId(obj.optString("id"));
			bean.setType(obj.optString("type"));
			bean.setName(obj.optString("name"));
			bean.setGoods_content(obj.optString("goods_content"));
			bean.setGoods_image(obj.optString("goods_image"));
			list.add(bean);
		}
		return list;
	}

	/** 资讯详情：name为标题，goods_content为内容，goods_image为图片 */
	public static SearchList analyInformation(String res) throws JSONException {
		// Reuses SearchList for a single item but reads different keys than a search entry does.
		// id and type are never set.
		JSONObject obj = new JSONObject(res);
		SearchList bean = new SearchList();
		bean.setName(obj.optString("title"));
		bean.setGoods_content(obj.optString("content"));
		bean.setGoods_image(obj.optString("image"));
		return bean;
	}

	/** 登录，用户名或密码错误时返回null */
	public static LoginInfo analyLogin(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		// Any code other than exactly "1", including a missing code, returns null. The caller
		// cannot tell those cases apart.
		if (!"1".equals(obj.optString("code"))) {
			return null;
		}
		LoginInfo info = new LoginInfo();
		info.setId(obj.optString("id"));
		info.setName(obj.optString("name"));
		info.setTel(obj.optString("tel"));
		info.setImg(obj.optString("img"));
		return info;
	}
}
