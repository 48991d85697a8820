/*
 * Shows the current user's shopping cart, read from ShopcarSqliteHelper as sellers whose orderList
 * holds the goods. It lets the user select goods, delete them, or send them to checkout. The
 * static selectList holds the chosen goods objects and is shared with the item adapters; they
 * change it and send a "shopcar_update" broadcast, and the receiver here refreshes the all-select
 * box and the total. Delete and checkout both work on copies built by getSelected. Checkout puts
 * those copies in Constant.cacheOrderlist and Constant.cacheDeletelist and opens
 * SubmitOrderActivity for request 100. When that returns, the cart is reloaded with the selection
 * cleared.
 */
package com.renrorio.xgmtmj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.ShopcarAdapter;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：按商家列出购物车中的商品（ShopcarAdapter），可全选或逐个选择，删除选中的商品，
 * 或把选中的商品去结算（SubmitOrderActivity）。
 */
public class MyShopCarActivity extends StsActivity implements View.OnClickListener {

	/**
	 * 已去结算（结算页打开期间为 true），SubmitOrderActivity 关闭时复位
	 */
	public static boolean flag = false;
	/**
	 * 是否选中了商品
	 */
	public static boolean isSelect = false;
	/**
	 * 是否全选
	 */
	public static boolean isAllSelect = false;

	ImageView back_img_id;
	TextView page_title;
	ListView shopcar_lv_id;
	TextView show_noData;
	LinearLayout shopcar_bottom;
	CheckBox shopcar_all_select;
	TextView shopcar_totalprice;
	TextView shopcar_delete;
	TextView shopcar_settle;
	/**
	 * Replaced on every showAdapter call. The old adapter's receiver is unregistered first, so
	 * only one adapter listens at a time.
	 */
	ShopcarAdapter adapter;
	/**
	 * 购物车中的商家，每个商家的 orderList 是它的商品
	 */
	List<Order> list = new ArrayList<Order>();
	/**
	 * 选中的商品（list 中商家的 orderList 里的对象），由 ShopcarItemAdapter 的选择框改动
	 */
	public static List<Order> selectList = new ArrayList<Order>();
	/**
	 * Set in loadCart and reused by deleteSelected, so a delete applies to the user read at the
	 * last load.
	 */
	String uid;

	/**
	 * shopcar_update：type "1" 数量改变，type "2" 选择改变（商品与 selectList 已改好）
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("shopcar_update".equals(intent.getAction())) {
				String type = intent.getStringExtra("type");
				if ("2".equals(type)) {
					// Needs at least one selected item, because on an empty cart 0 == 0 would
					// otherwise tick the box. For example, with 3 items in the cart, 3 selected
					// ticks it and 2 selected clears it.
					isAllSelect = selectList.size() > 0 && selectList.size() == getItemCount();
					shopcar_all_select.setChecked(isAllSelect);
				}
				// Runs for both types, because a quantity change alters the sum of the selected
				// goods even when the selection stays the same.
				showTotalPrice();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shopcar);
		findViewById();
		IntentFilter filter = new IntentFilter();
		filter.addAction("shopcar_update");
		// Registered before loadCart builds the adapters whose checkboxes send this broadcast.
		registerAppReceiver(this, mBroadcastReceiver, filter);
		loadCart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从结算页回来：结算成功的商品已从购物车删除，重新读取，选择清空
		if (requestCode == 100) {
			// Runs for any resultCode, so the cart is reloaded whatever happened on the checkout
			// screen.
			flag = false;
			isAllSelect = false;
			loadCart();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is never null here, because onCreate always reaches showAdapter through
		// loadCart.
		unregisterReceiver(mBroadcastReceiver);
		adapter.unregisterBoradcastReceiver();
	}

	private void findViewById() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		shopcar_lv_id = (ListView) findViewById(R.id.shopcar_lv_id);
		show_noData = (TextView) findViewById(R.id.show_noData);
		shopcar_bottom = (LinearLayout) findViewById(R.id.shopcar_bottom);
		shopcar_all_select = (CheckBox) findViewById(R.id.shopcar_all_select);
		shopcar_totalprice = (TextView) findViewById(R.id.shopcar_totalprice);
		shopcar_delete = (TextView) findViewById(R.id.shopcar_delete);
		shopcar_settle = (TextView) findViewById(R.id.shopcar_settle);

		page_title.setText(getString(R.string.account_shopcar_title));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		shopcar_all_select.setOnClickListener(this);
		shopcar_delete.setOnClickListener(this);
		shopcar_settle.setOnClickListener(this);
	}

	/**
	 * 读取当前用户的购物车（只留有商品的商家），按 isAllSelect 全选或全不选
	 */
	private void loadCart() {
		uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		list = new ArrayList<Order>();
		// Sellers with a null or empty orderList are dropped. This lets getItemCount and
		// getSelected call getOrderList().size() and iterate without null checks.
		for (Order seller : ShopcarSqliteHelper.getInstance(getApplicationContext()).getOrder(1, uid)) {
			if (seller.getOrderList() != null && seller.getOrderList().size() > 0) {
				list.add(seller);
			}
		}
		if (list.size() > 0) {
			show_noData.setVisibility(View.GONE);
			shopcar_bottom.setVisibility(View.VISIBLE);
		} else {
			show_noData.setVisibility(View.VISIBLE);
			shopcar_bottom.setVisibility(View.GONE);
			// An empty cart resets isAllSelect, so a later load does not start with everything
			// selected.
			isAllSelect = false;
		}
		showAdapter();
	}

	/**
	 * 列表按 isAllSelect 重建：商品的选择框全选或全不选
	 */
	private void showAdapter() {
		// The selection is rebuilt from the current list's objects, either all goods or none.
		// Choices made item by item are lost on every rebuild.
		selectList.clear();
		if (isAllSelect) {
			for (Order seller : list) {
				selectList.addAll(seller.getOrderList());
			}
		}
		shopcar_all_select.setChecked(isAllSelect);
		if (adapter != null) {
			adapter.unregisterBoradcastReceiver();
		}
		// "1" or "0" tells the new adapter whether to start every item checked.
		adapter = new ShopcarAdapter(this, list, isAllSelect ? "1" : "0", imageloader, listItemOptions);
		shopcar_lv_id.setAdapter(adapter);
		showTotalPrice();
	}

	private int getItemCount() {
		int count = 0;
		for (Order seller : list) {
			count += seller.getOrderList().size();
		}
		return count;
	}

	/**
	 * 选中商品的合计（价格 × 数量）
	 */
	private void showTotalPrice() {
		isSelect = selectList.size() > 0;
		double total = 0;
		for (Order item : selectList) {
			// parse gives 0 for a null or malformed value. For example, price "12.5" and count "2"
			// add 25.0, shown as "￥25.00".
			total += parse(item.getPrice()) * parse(item.getCount());
		}
		shopcar_totalprice.setText("￥" + twoNum(total));
	}

	/**
	 * 选中的商品，按商家分组，复制成新的 Order（结算页改数量不影响购物车）。
	 * forDelete 为 true 时商家合计是该商家全部商品的合计、运费是购物车中的原值（deleteOrderItem
	 * 从中减去删除的商品），否则是选中商品的合计与运费。
	 */
	private List<Order> getSelected(boolean forDelete) {
		List<Order> result = new ArrayList<Order>();
		for (Order seller : list) {
			List<Order> items = new ArrayList<Order>();
			double total = 0;
			double freight = 0;
			double sellerTotal = 0;
			// sellerTotal counts every item of the seller. total and freight count only the
			// selected ones, and freight is added once per item, not multiplied by count.
			for (Order item : seller.getOrderList()) {
				sellerTotal += parse(item.getPrice()) * parse(item.getCount());
				// The match uses List.contains on the objects from list, which showAdapter and the
				// item adapters put into selectList.
				if (selectList.contains(item)) {
					Order goods = copyGoods(item);
					total += parse(goods.getPrice()) * parse(goods.getCount());
					freight += parse(goods.getFreight());
					items.add(goods);
				}
			}
			if (items.size() > 0) {
				Order copy = new Order();
				copy.setName(seller.getName());
				copy.setE_uid(seller.getE_uid());
				copy.setUid(seller.getUid());
				copy.setTime(seller.getTime());
				copy.setTel(seller.getTel());
				copy.setAddress(seller.getAddress());
				copy.setOrderNum(seller.getOrderNum());
				copy.setPay(seller.getPay());
				if (forDelete) {
					copy.setTotalPrice(twoNum(sellerTotal));
					// Example: a seller has A (10 × 1) and B (5 × 2), and only B is selected. The
					// delete copy gets totalPrice 20.00 and the seller's stored freight. The
					// checkout copy gets 10.00 and B's freight.
					copy.setFreight(twoNum(parse(seller.getFreight())));
				} else {
					copy.setTotalPrice(twoNum(total));
					copy.setFreight(twoNum(freight));
				}
				copy.setOrderList(items);
				result.add(copy);
			}
		}
		return result;
	}

	/**
	 * Price and freight are normalised to two decimals. The other fields are copied as they are,
	 * so changes on the checkout screen do not reach the cart objects.
	 */
	private Order copyGoods(Order goods) {
		Order copy = new Order();
		copy.setId(goods.getId());
		copy.setGid(goods.getGid());
		copy.setComment(goods.getComment());
		copy.setGoodsName(goods.getGoodsName());
		copy.setCount(goods.getCount());
		copy.setTime(goods.getTime());
		copy.setState(goods.getState());
		copy.setInfoId(goods.getInfoId());
		copy.setIcon(goods.getIcon());
		copy.setUid(goods.getUid());
		copy.setPrice(twoNum(parse(goods.getPrice())));
		copy.setNature(goods.getNature());
		copy.setE_uid(goods.getE_uid());
		copy.setClassName(goods.getClassName());
		copy.setFreight(twoNum(parse(goods.getFreight())));
		return copy;
	}

	/**
	 * 删除选中的商品
	 */
	private void deleteSelected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.account_delete_confirm));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After the delete, isAllSelect is cleared and the cart is reloaded, which also
				// empties selectList.
				ShopcarSqliteHelper.getInstance(getApplicationContext()).deleteOrderItem(getSelected(true), uid);
				showToast(getString(R.string.del_succeed));
				isAllSelect = false;
				loadCart();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 去结算：选中的商品交给结算页（成功后由结算页从购物车删除 cacheDeletelist）
	 */
	private void settle() {
		List<Order> orderlist = getSelected(false);
		// 有实物商品（nature "1"）时配送，否则自取；自取没有运费
		String claim = "2";
		// A single selected item with nature "1" anywhere in the order switches the whole order to
		// delivery.
		for (Order seller : orderlist) {
			for (Order goods : seller.getOrderList()) {
				if ("1".equals(goods.getNature())) {
					claim = "1";
				}
			}
		}
		double totalPrice = 0;
		for (Order seller : orderlist) {
			if ("2".equals(claim)) {
				// For pickup, freight is zeroed on both the seller and its goods, so the amounts
				// passed on agree with totalPrice.
				seller.setFreight("0.00");
				for (Order goods : seller.getOrderList()) {
					goods.setFreight("0.00");
				}
			}
			// Example: seller A has 20.00 plus freight 5.00 and seller B has 8.00 plus freight
			// 0.00. That gives 33.00 with delivery, or 28.00 with pickup.
			totalPrice += parse(seller.getTotalPrice()) + parse(seller.getFreight());
		}
		Constant.cacheOrderlist = orderlist;
		// A second, separate set of copies from the same selection, holding full seller totals for
		// the later removal from the cart.
		Constant.cacheDeletelist = getSelected(true);
		// Stays true until onActivityResult for request 100 resets it.
		flag = true;
		Intent intent = new Intent(getApplicationContext(), SubmitOrderActivity.class);
		// Rounded to two places through twoNum, then passed as a double.
		intent.putExtra("totalPrice", Double.parseDouble(twoNum(totalPrice)));
		intent.putExtra("fromCart", "1");
		intent.putExtra("claim", claim);
		startActivityForResult(intent, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.shopcar_all_select:
			// The checkbox has already toggled by the time onClick runs, so its new state drives
			// the rebuild of the whole list.
			isAllSelect = shopcar_all_select.isChecked();
			showAdapter();
			break;
		case R.id.shopcar_delete:
			// Checking for an empty selection here means delete and settle always work on at least
			// one item.
			if (selectList.isEmpty()) {
				showToast(getString(R.string.account_select_goods));
			} else {
				deleteSelected();
			}
			break;
		case R.id.shopcar_settle:
			if (selectList.isEmpty()) {
				showToast(getString(R.string.account_select_goods));
			} else {
				settle();
			}
			break;
		}
	}

	private double parse(String value) {
		try {
			// A null value makes parseDouble throw NullPointerException, so both null and
			// malformed text count as 0.
			return Double.parseDouble(value);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	private String twoNum(double num) {
		// String.valueOf gives the shortest decimal text, so 2.675 rounds to 2.68. new
		// BigDecimal(2.675) would use the binary value and give 2.67.
		return new BigDecimal(String.valueOf(num)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}
