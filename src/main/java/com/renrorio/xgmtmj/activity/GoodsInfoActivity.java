/*
 * Detail screen for one goods item named by the goods_id extra. onCreate queues getNetData, which
 * records the uid it used in loadedUid and posts the parsed goods as message 1000. showText then
 * fills the views and takes the collect state from that goods. The collect icon goes through
 * collect or deleteCollect; their server codes come back as messages 12 and 14, which update
 * collect and the icon. Add-to-cart writes a one-item seller header to the local cart table, and
 * buy-now puts the same header into Constant.cacheOrderlist and opens the order screen.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.SysUtils;
import com.renrorio.xgmtmj.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品详情页面：商品信息、加入购物车、立即购买、收藏/取消收藏、查看评论和进入店铺。
 */
@SuppressLint("HandlerLeak")
public class GoodsInfoActivity extends StsActivity implements View.OnClickListener {

	/**
	 * Null when the extra is missing; getNetData then sends an empty id.
	 */
	private String goodsId;
	/**
	 * Null until the first successful load; checkReady and clickCollect refuse to act while it is
	 * null.
	 */
	private GoodsListBean goods;
	/** 收藏状态："1"已收藏 */
	private String collect;
	/** 加载商品详情时的用户id，登录状态改变后重新加载（收藏状态随用户而定） */
	private String loadedUid;

	private ImageView back_img_id;
	private ImageView goods_collect;
	private TextView page_title;
	private ImageView goods_img;
	private TextView goods_name, goods_price, goods_freight, goods_content, shop_name;
	private RelativeLayout shop_layout, comment_layout;
	private Button add_cart, buy;

	/**
	 * 1000 goods loaded, 12 collect reply, 14 uncollect reply, 101 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				GoodsListBean bean = (GoodsListBean) msg.obj;
				// A null bean (failed request, empty body or parse error) keeps any goods already
				// shown and only toasts.
				if (bean != null) {
					goods = bean;
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 12:
				// As on the shop page: "2" (already collected) is followed by a delete.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.collect_successd));
					// clickCollect chooses between adding and deleting by this field alone, so it
					// changes together with the icon.
					collect = "1";
					goods_collect.setBackgroundResource(R.drawable.collect1);
				} else if ("2".equals(msg.obj)) {
					deleteCollect();
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 14:
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.cancelcollect_successd));
					// Any value other than "1" makes the next tap send a collect request again.
					collect = "2";
					goods_collect.setBackgroundResource(R.drawable.collect2);
				} else {
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			case 101:
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		getIntentData();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getNetData();
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the login screen: the collect state belongs to the user, so it is loaded again.
		if (loadedUid != null && !loadedUid.equals(getUid()) && isNetworkConnected(getApplicationContext())) {
			// getNetData overwrites loadedUid with the current uid, so this reload runs once per
			// change of user.
			getNetData();
		}
	}

	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("goods_id")) {
			goodsId = in.getStringExtra("goods_id");
		}
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		goods_collect = (ImageView) findViewById(R.id.search_img_id);
		goods_img = (ImageView) findViewById(R.id.goods_info_img);
		goods_name = (TextView) findViewById(R.id.goods_info_name);
		goods_price = (TextView) findViewById(R.id.goods_info_price);
		goods_freight = (TextView) findViewById(R.id.goods_info_freight);
		goods_content = (TextView) findViewById(R.id.goods_info_content);
		shop_name = (TextView) findViewById(R.id.goods_info_shop_name);
		shop_layout = (RelativeLayout) findViewById(R.id.goods_info_shop_layout);
		comment_layout = (RelativeLayout) findViewById(R.id.goods_info_comment_layout);
		add_cart = (Button) findViewById(R.id.goods_info_add_cart);
		buy = (Button) findViewById(R.id.goods_info_buy);

		page_title.setText(getString(R.string.browse_goods_info_title));
		back_img_id.setVisibility(View.VISIBLE);
		goods_collect.setVisibility(View.VISIBLE);
		goods_collect.setBackgroundResource(R.drawable.collect2);
		back_img_id.setOnClickListener(this);
		goods_collect.setOnClickListener(this);
		shop_layout.setOnClickListener(this);
		comment_layout.setOnClickListener(this);
		add_cart.setOnClickListener(this);
		buy.setOnClickListener(this);
	}

	private String getUid() {
		// A missing id becomes "", which the login checks in addCart, buyNow and clickCollect
		// treat as not logged in.
		String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		return uid == null ? "" : uid;
	}

	private void showText() {
		goods_name.setText(goods.getName());
		// The price is shown as the server sent it, while the freight goes through number; for
		// example, "5" shows as ￥5.00, and blank or null shows as ￥0.00.
		goods_price.setText("￥" + goods.getPrice());
		goods_freight.setText("运费：￥" + number(goods.getFreight()));
		shop_name.setText(goods.getCompany());
		if (!TextUtils.isEmpty(goods.getDetails())) {
			goods_content.setText(Html.fromHtml(goods.getDetails()));
		} else {
			goods_content.setText("");
		}
		if (!TextUtils.isEmpty(goods.getIcon())) {
			imageloader.displayImage(goods.getIcon(), goods_img, detailsOptions, new AnimateFirstDisplayListener());
		}
		// The server's flag replaces the local state on every load, so a reload after login shows
		// that user's state.
		collect = goods.getCollect();
		if ("1".equals(collect)) {
			goods_collect.setBackgroundResource(R.drawable.collect1);
		} else {
			goods_collect.setBackgroundResource(R.drawable.collect2);
		}
	}

	/**
	 * An empty or unreadable amount counts as 0, so the cart's sums never meet a bad number.
	 */
	private String number(String value) {
		try {
			// For example, " 12.345" becomes "12.35" (rounded half-up); null throws on trim and
			// "abc" throws in the constructor, and both are caught as "0.00".
			return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (Exception e) {
			return "0.00";
		}
	}

	/**
	 * The cart header of this goods' seller, holding one item of this goods with count 1. The
	 * header's total is the goods price, its freight the goods freight.
	 */
	private Order buildSellerHeader() {
		Order item = new Order();
		item.setId(goods.getId());
		// The item's id and gid are both the goods id.
		item.setGid(goods.getId());
		item.setGoodsName(goods.getName());
		item.setIcon(goods.getIcon());
		item.setPrice(number(goods.getPrice()));
		item.setCount("1");
		item.setNature(goods.getNature());
		item.setFreight(number(goods.getFreight()));
		item.setE_uid(goods.getE_uid());
		item.setClassName("");
		List<Order> items = new ArrayList<Order>();
		items.add(item);

		Order header = new Order();
		header.setE_uid(goods.getE_uid());
		header.setName(goods.getCompany());
		// With one item of count 1, the header total is that item's price; for example, a price of
		// "9.9" gives "9.90" for both.
		header.setTotalPrice(number(goods.getPrice()));
		header.setFreight(number(goods.getFreight()));
		header.setOrderList(items);
		return header;
	}

	private boolean checkReady() {
		if (goods == null) {
			showToast(getString(R.string.browse_goods_not_loaded));
			return false;
		}
		return true;
	}

	/**
	 * 加入购物车
	 */
	private void addCart() {
		String uid = getUid();
		if ("".equals(uid)) {
			SysUtils.loginAlertDialog(this);
			return;
		}
		if (!checkReady()) {
			return;
		}
		// addOrderList is given the header, 1 and the uid; a result above zero is treated as
		// success, and zero or below as failure.
		int result = ShopcarSqliteHelper.getInstance(getApplicationContext()).addOrderList(buildSellerHeader(), 1, uid);
		Log.v("print", "addOrderList:" + result);
		if (result > 0) {
			showToast(getString(R.string.browse_add_cart_succeed));
		} else {
			showToast(getString(R.string.browse_add_cart_fial));
		}
	}

	/**
	 * 立即购买：只提交这一件商品，不动购物车
	 */
	private void buyNow() {
		if ("".equals(getUid())) {
			SysUtils.loginAlertDialog(this);
			return;
		}
		if (!checkReady()) {
			return;
		}
		Order header = buildSellerHeader();
		// Only nature "1" means delivery; any other value, including null, means pick-up.
		boolean delivery = "1".equals(goods.getNature());
		if (!delivery) {
			// Picked-up goods carry no freight (the server charges none for pick-up).
			header.setFreight("0.00");
			// The single item inside the header is zeroed too, so header and item agree on
			// freight.
			header.getOrderList().get(0).setFreight("0.00");
		}
		List<Order> orderlist = new ArrayList<Order>();
		orderlist.add(header);
		// This is a static field, so whatever list it held before is replaced by this single
		// seller header before the order screen starts.
		Constant.cacheOrderlist = orderlist;
		// Nothing of the cart is bought, so a successful order deletes nothing from it.
		Constant.cacheDeletelist = new ArrayList<Order>();
		Intent intent = new Intent(getApplicationContext(), SubmitOrderActivity.class);
		// Sent as a double of price plus the freight left after the pick-up rule; for example,
		// 9.90 with freight 5.00 gives 14.9 for delivery, but 9.9 for pick-up.
		intent.putExtra("totalPrice", Double.parseDouble(header.getTotalPrice()) + Double.parseDouble(header.getFreight()));
		// 1 delivery for physical goods (nature 1), 2 pick-up for the others.
		intent.putExtra("claim", delivery ? "1" : "2");
		startActivity(intent);
	}

	private void clickCollect() {
		if ("".equals(getUid())) {
			SysUtils.loginAlertDialog(this);
			return;
		}
		if (goods == null) {
			showToast("当前没有商品详情，收藏失败");
			return;
		}
		if (!isNetworkConnected(getApplicationContext())) {
			handler.sendEmptyMessage(101);
			return;
		}
		startProgressDialog();
		// The new state is decided by the server's reply; collect changes only in the handler once
		// messages 12 or 14 arrive.
		if ("1".equals(collect)) {
			deleteCollect();
		} else {
			collect();
		}
	}

	@Override
	public void onClick(View v) {
		// One empty intent serves the navigating branches; it gets a target class only inside
		// them.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.search_img_id:
			clickCollect();
			break;
		case R.id.goods_info_add_cart:
			addCart();
			break;
		case R.id.goods_info_buy:
			buyNow();
			break;
		case R.id.goods_info_comment_layout:
			// Comments need only the id from the extra, so they open even before the goods has
			// loaded.
			if (!TextUtils.isEmpty(goodsId)) {
				intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
				intent.putExtra("goods_id", goodsId);
				startActivity(intent);
			}
			break;
		case R.id.goods_info_shop_layout:
			if (checkReady()) {
				// A loaded goods without a seller id shows a toast instead of opening an empty
				// shop page.
				if (!TextUtils.isEmpty(goods.getE_uid())) {
					intent.setClass(getApplicationContext(), MerchantInfoActivity.class);
					intent.putExtra("merchant_id", goods.getE_uid());
					startActivity(intent);
				} else {
					showToast("暂无法进入该商铺");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取商品详情；登录后带上uid，返回的收藏状态才是该用户的
	 */
	private void getNetData() {
		// The uid is read once and stored in loadedUid before the task is queued, so onResume
		// compares against the user this request was made for.
		final String uid = getUid();
		loadedUid = uid;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", goodsId == null ? "" : goodsId);
				if (!"".equals(uid)) {
					pram.put("uid", uid);
				}
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
				Log.v("return", "goods_info:" + res);
				GoodsListBean bean = null;
				// The body "0" (unknown goods) does not parse and leaves bean null.
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyGoodsInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = bean;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	private void collect() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", getUid());
				// goods is read when the task runs; clickCollect starts this only after checking
				// that goods is non-null.
				pram.put("type_id", goods.getId());
				// Type "2" is the goods-collection kind, the same value the collect list screen
				// uses by default.
				pram.put("type", "2");
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.collect_url), pram);
				String code = null;
				if (res != null && !"".equals(res)) {
					try {
						// code stays null on a null or empty reply or a parse error, and the
						// handler shows that as a collect failure.
						code = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	private void deleteCollect() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", getUid());
				pram.put("type", "2");
				// The delete request names the goods with id, where the add request uses type_id.
				pram.put("id", goods.getId());
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.delete_collect_url), pram);
				String code = null;
				if (res != null && !"".equals(res)) {
					try {
						code = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 14;
				handler.sendMessage(msg);
			}
		});
	}
}
