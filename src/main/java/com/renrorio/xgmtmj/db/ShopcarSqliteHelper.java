/*
 * Keeps a per-user shopping cart in two SQLite databases: Shopcar holds one header row per seller
 * (e_uid), user (uid) and mode (single), and ShopcarItem holds goods rows tagged with the same
 * three keys. addOrderList merges an incoming seller order into the header and its items, summing
 * totals, counts and postage when rows already exist; getOrder rebuilds headers with their item
 * lists; deleteOrderItem removes goods and then rewrites or removes the header. Public methods
 * reopen the shared database and database2 fields and close them before returning, while
 * changeOrderInner and changeOrderItemInner use whatever the caller has already opened. Every
 * update and delete outside addOrderList is fixed to mode 1.
 */
package com.renrorio.xgmtmj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.renrorio.xgmtmj.beans.Order;

import java.util.ArrayList;
import java.util.List;

public class ShopcarSqliteHelper {
	SqlitOpenHelper helper;
	SqlitOpenHelper2 helper2;
	/**
	 * Reassigned by each public method and closed before it returns, so no handle stays open
	 * between calls.
	 */
	SQLiteDatabase database;
	SQLiteDatabase database2;
	private static ShopcarSqliteHelper operate;
	public ShopcarSqliteHelper(Context ct){
		helper=new SqlitOpenHelper(ct,"Shopcar.db", null, 1);
		helper2=new SqlitOpenHelper2(ct,"ShopcarItem.db", null, 1);
	}
	/**
	 * Double-checked lock that builds the instance once; later calls ignore their Context and
	 * return the first instance.
	 */
	public static ShopcarSqliteHelper getInstance(Context c){
		if (null==operate) {
			synchronized (ShopcarSqliteHelper.class) {
				if (null==operate) {
					operate= new ShopcarSqliteHelper(c);
				}
			}
		}
		return operate;
	}
	
	/**
	 * Returns the last insert row id or update count from the header and item steps, or -1 when
	 * nothing ran or an insert failed.
	 */
	public int addOrderList(Order order,int single,String uid){
		int orderResult = -1;
		database=helper.getReadableDatabase();	
		database2=helper2.getReadableDatabase();
		
		if (database.isOpen()&& database2.isOpen()) {
			// Mode 2 keeps only the latest order: the user's earlier mode-2 header and item rows
			// are wiped before the new one is written.
			if (single==2) {
				database.delete("Shopcar", "single=? and uid=?", new String[]{String.valueOf(single),uid});
				database2.delete("ShopcarItem", "single=? and uid=?", new String[]{String.valueOf(single),uid});
			}
			// Looks for an existing header for this seller, user and mode, which the unique
			// constraint limits to at most one row.
			Cursor cu=database.query("Shopcar", null, "single=? and e_uid=? and uid=?",  new String[]{String.valueOf(single),order.getE_uid(),uid}, null, null, null);
			
			if(cu.getCount()>0){
				//update
				while(cu.moveToNext()){
					// Adds the stored total to the incoming one, e.g. incoming "10" plus stored
					// "30.5" gives "40.5"; both must parse as doubles.
					double t = Double.parseDouble(order.getTotalPrice())+Double.parseDouble(cu.getString(cu.getColumnIndex("totalPrice")));
					order.setTotalPrice(String.valueOf(t));
				}
				cu.close();
				// Mode-2 rows were just deleted, so this branch is reached only for other modes,
				// and changeOrderInner then updates the mode-1 header using the open database
				// field.
				orderResult = changeOrderInner(order,uid);
			}else{
				//insert
				Log.v("print", "insert_freight:"+order.getFreight());
				ContentValues values1=new ContentValues();
				values1.put("name", order.getName());
				values1.put("time", order.getTime());
				values1.put("e_uid", order.getE_uid());
				values1.put("tel", order.getTel());
				values1.put("address",order.getAddress() );
				values1.put("orderNum",order.getOrderNum());
				values1.put("postage", order.getFreight());
				values1.put("pay",order.getPay());
				values1.put("single",single);
				values1.put("uid", uid);
				values1.put("totalPrice", order.getTotalPrice());
				// Because of the unique (e_uid, uid, single) constraint, a conflicting insert
				// makes SQLiteDatabase.insert return -1.
				orderResult = (int)database.insert("Shopcar", null, values1);
			}
			// On the insert path the cursor is still open here; the update path already closed it.
			if (!cu.isClosed()) {
				cu.close();
			}
			if (order.getE_uid()!=null && order.getOrderList().size()>0) {
				for (int i = 0; i < order.getOrderList().size(); i++) {
					Order or=order.getOrderList().get(i);
					// Items are matched on gid, user and mode, not on seller, so the lookup can
					// return a row stored under a different e_uid.
					Cursor cu2=database2.query("ShopcarItem",null,"gid=? and uid=? and single=? ", new String[]{or.getGid(),uid,String.valueOf(single)}, null, null, null);
					Log.v("local", "count--:::"+cu2.getCount());
					if(cu2.getCount()>0){
						while(cu2.moveToNext()){
							// Adds quantities, e.g. stored number "2" plus incoming count "3"
							// gives "5"; both must parse as integers.
							int t = Integer.parseInt(cu2.getString(cu2.getColumnIndex("number")))+Integer.parseInt(or.getCount());
							or.setCount(String.valueOf(t));
							or.setE_uid(order.getE_uid());
							// Adds the parent order's freight, not the item's own, to the item's
							// stored postage.
							double p=Double.parseDouble(order.getFreight())+Double.parseDouble(cu2.getString(cu2.getColumnIndex("postage")));
							or.setFreight(String.valueOf(p));
						}
						// The update matches on gid and uid in mode 1, so a row with the same gid
						// under another seller is rewritten too.
						orderResult = changeOrderItemInner(or,uid);
						cu2.close();
					}else{
						ContentValues values=new ContentValues();
						values.put("gid",or.getGid());
						values.put("id",or.getId());
						values.put("comment",or.getComment());
						values.put("goodsName", or.getGoodsName());
						values.put("number",or.getCount());				
						values.put("time",or.getTime());
						values.put("state",or.getState());
						values.put("infoId",or.getInfoId());
						values.put("path",or.getIcon());
						// Item rows take their seller id from the parent order, which is what
						// getOrder later filters on.
						values.put("e_uid", order.getE_uid());
						values.put("uid", uid);
						values.put("nature",or.getNature());
						values.put("price",or.getPrice());
						values.put("single", single);
						values.put("postage",or.getFreight());
						Log.i("wowo","price"+or.getPrice());
						values.put("className",or.getClassName());
						// An insert exception is only logged, leaving orderResult as it was from
						// the previous step.
						try {
							orderResult = (int)database2.insert("ShopcarItem", null, values);
						} catch (Exception e) {
							Log.v("local", e.getMessage());
						}
					}
					if (!cu2.isClosed()) {
						cu2.close();
					}
				}
			}
		}
		// Both handles are closed even when the isOpen check failed, so the Inner methods never
		// see an open handle after this returns.
		if (database!=null) {
			database.close();
		}
		if (database2!=null) {
			database2.close();
		}
		return orderResult;
	}
	/**
	 * Returns true only when a row with the given _id exists in the Shopcar table.
	 */
	public boolean checkOrderbyId(String id){
		boolean cunzai =false;
		database=helper.getReadableDatabase();
		if (database.isOpen()) {
			// The id is bound as a query argument, so any text is compared against _id without
			// being parsed.
			Cursor cu=database.rawQuery("select * from Shopcar where _id=?" , new String[]{id});
			if (cu.getCount()>0) {
				cunzai=true;
			}else {
				cunzai=false;
			}
			cu.close();
		}
		if (database!=null) {
			database.close();
		}
		return cunzai;
	}
	
	/**
	 * Returns one Order per header row for this user and mode, each carrying its seller's items
	 * from ShopcarItem; returns an empty list when there are none.
	 */
	public List<Order> getOrder(int single,String uid){
		List<Order> list = new ArrayList<Order>();
		database=helper.getReadableDatabase();
		database2=helper2.getReadableDatabase();
		Log.i("Tag", "xxxxxx");
		if (database.isOpen()&& database2.isOpen()) {
			Log.i("Tag", "if");
			Cursor cu2 = null;
			Cursor cu=database.query("Shopcar", null, "single=? and uid=?",  new String[]{String.valueOf(single),uid}, null, null, null);
			Log.v("local", "merchant:"+cu.getCount());
			if(cu.getCount()>0){
				while(cu.moveToNext()){
					Log.i("Tag", "while");
					Order merchant = new Order();
					merchant.setName(cu.getString(cu.getColumnIndex("name")));
					Log.v("db", "name:"+merchant.getName());
					merchant.setE_uid(cu.getString(cu.getColumnIndex("e_uid")));
					merchant.setTime(cu.getString(cu.getColumnIndex("time")));
					// Items are loaded only for headers that carry a seller id; other headers keep
					// whatever orderList a new Order has.
					if(merchant.getE_uid()!="" && merchant.getE_uid()!=null) {
						// Closes the previous header's item cursor before reusing the variable, so
						// at most one item cursor is open at a time.
						if (cu2!=null) {
							cu2.close();
						}
						cu2=database2.query("ShopcarItem", null, "e_uid=? and single=? and uid=?", new String[]{merchant.getE_uid(),String.valueOf(single),uid}, null, null, null, null);
						List<Order> o = new ArrayList<Order>();
						Log.v("local", "goods:"+cu2.getCount());
						Log.i("Tag", "111111");
						if(cu2.getCount()>0){
							while (cu2.moveToNext()) {
								Log.i("Tag", "1ehile");
								Order goods = new Order();
								goods.setId(cu2.getString(cu2.getColumnIndex("id")));
								goods.setGid(cu2.getString(cu2.getColumnIndex("gid")));
								goods.setComment(cu2.getString(cu2.getColumnIndex("comment")));
								goods.setGoodsName(cu2.getString(cu2.getColumnIndex("goodsName")));
								goods.setCount(cu2.getString(cu2.getColumnIndex("number")));
								goods.setTime(cu2.getString(cu2.getColumnIndex("time")));
								goods.setState(cu2.getString(cu2.getColumnIndex("state")));
								goods.setInfoId(cu2.getString(cu2.getColumnIndex("infoId")));
								goods.setIcon(cu2.getString(cu2.getColumnIndex("path")));
								goods.setUid(cu2.getString(cu2.getColumnIndex("uid")));
								goods.setPrice(cu2.getString(cu2.getColumnIndex("price")) + "");
								goods.setNature(cu2.getString(cu2.getColumnIndex("nature")) +"");
								goods.setE_uid(cu2.getString(cu2.getColumnIndex("e_uid")));
								goods.setClassName(cu2.getString(cu2.getColumnIndex("className")));
								goods.setFreight(cu2.getString(cu2.getColumnIndex("postage")));							
								o.add(goods);
							}
							Log.v("local", "sublist:"+o.size());
							// The item list is attached only when at least one item matched.
							merchant.setOrderList(o);
						}
					}
					merchant.setTel(cu.getString(cu.getColumnIndex("tel")));
					merchant.setAddress(cu.getString(cu.getColumnIndex("address")));
					merchant.setOrderNum(cu.getString(cu.getColumnIndex("orderNum")));
					merchant.setFreight(cu.getString(cu.getColumnIndex("postage")));
					merchant.setPay(cu.getString(cu.getColumnIndex("pay")));
					merchant.setUid(cu.getString(cu.getColumnIndex("uid")));
					merchant.setTotalPrice(cu.getString(cu.getColumnIndex("totalPrice")));
					list.add(merchant);
				}
			}
			if (cu2!=null) {
				cu2.close();
			}
			if (cu!=null) {
				cu.close();
			}
		}
		if (database2!=null) {
			database2.close();
		}
		if (database!=null) {
			database.close();
		}
		Log.v("local", "list:"+list.size());
		return list;
	}
	
	/**
	 * Removes only the mode-1 header row; the seller's ShopcarItem rows are untouched, so callers
	 * delete items first, as deleteOrderItem does.
	 */
	public void deleteOrder(String e_uid,String uid){
		database=helper.getWritableDatabase();
		if (database.isOpen()) {
			database.delete("Shopcar", "e_uid=? and uid=? and single=?", new String[]{e_uid,uid,"1"});
		}	
		if (database!=null) {
			database.close();
		}
	}		

	/**
	 * Writes only totalPrice onto the user's mode-1 header for the order's seller, using the
	 * database field the caller opened and leaving it open; returns rows updated, or -1 when order
	 * is null or its total is empty.
	 */
	public int changeOrderInner(Order order,String uid){
		int k = -1;
		if (order!=null) {
			Log.v("local", "order is not null");
			if (!TextUtils.isEmpty(order.getTotalPrice())) {
				// A total that is not numeric throws NumberFormatException here, before any update
				// runs.
				double total = Double.parseDouble(order.getTotalPrice());
				Log.v("local", "totalPrice:"+total);
				Log.v("print", "update_freight:"+order.getFreight());
				ContentValues values = new ContentValues();
				values.put("totalPrice", order.getTotalPrice());
				k = database.update("Shopcar", values, "e_uid=? and uid=? and single=?", new String[]{order.getE_uid(),uid,"1"});
			}		
		}else {
			Log.v("local", "order is null");
		}
		return k;
	}
	/**
	 * Unlike changeOrderInner, opens and closes the database itself and overwrites every header
	 * column except uid; returns rows updated, or -1 when order is null or its total is empty.
	 */
	public int changeOrder(Order order,String uid){
		int k = -1;
		if (order!=null) {
			Log.v("local", "order is not null");
			database=helper.getReadableDatabase();
			if (database.isOpen()) {
				if (!TextUtils.isEmpty(order.getTotalPrice())) {
					double total = Double.parseDouble(order.getTotalPrice());
					Log.v("local", "totalPrice:"+total);
					Log.v("print", "update_freight:"+order.getFreight());
					ContentValues values = new ContentValues();
					values.put("name", order.getName());
					values.put("time", order.getTime());
					values.put("e_uid", order.getE_uid());
					values.put("tel", order.getTel());
					values.put("address",order.getAddress() );
					values.put("orderNum",order.getOrderNum());
					values.put("postage", order.getFreight());
					values.put("pay",order.getPay());
					values.put("single","1");
					values.put("totalPrice", order.getTotalPrice());
					k = database.update("Shopcar", values, "e_uid=? and uid=? and single=?", new String[]{order.getE_uid(),uid,"1"});
				}			
			}
			database.close();
		}else {
			Log.v("local", "order is null");
		}
		return k;
	}
	
	/**
	 * Needs database2 already open, as addOrderList leaves it, and does not close it; returns rows
	 * updated, or -1 when the item is null or its gid is empty.
	 */
	public int changeOrderItemInner(Order or,String uid){
		int k=-1;
		if (or!=null) {
			if (!TextUtils.isEmpty(or.getGid())) {
				ContentValues values2=new ContentValues();
				values2.put("gid",or.getGid());
				values2.put("id",or.getId());
				values2.put("comment",or.getComment());
				values2.put("goodsName", or.getGoodsName());
				Log.v("local", "num-count:"+or.getCount());
				values2.put("number",or.getCount());				
				values2.put("time",or.getTime());
				values2.put("state",or.getState());
				values2.put("infoId",or.getInfoId());
				values2.put("path",or.getIcon());
				values2.put("e_uid", or.getE_uid());
				values2.put("nature",or.getNature());
				values2.put("price",or.getPrice());
				
				values2.put("postage",or.getFreight());
				values2.put("single", "1");
				Log.i("wowo","price"+or.getPrice());
				values2.put("className",or.getClassName());
				// Only the user's mode-1 row for this goods is updated.
				k = database2.update("ShopcarItem", values2, "gid=? and uid=? and single=?", new String[]{or.getGid(),uid,"1"});
			}else {
				Log.i("local", "gid is null");
			}
		}
		return k;
	}
	
	/**
	 * Same update as changeOrderItemInner, but opens and closes database2 itself, so it can be
	 * called on its own.
	 */
	public int changeOrderItem(Order or,String uid){
		int k=-1;
		if (or!=null) {
			database2=helper2.getWritableDatabase();
			if (database2.isOpen()) {
				if (!TextUtils.isEmpty(or.getGid())) {
					ContentValues values2=new ContentValues();
					values2.put("gid",or.getGid());
					values2.put("id",or.getId());
					values2.put("comment",or.getComment());
					values2.put("goodsName", or.getGoodsName());
					Log.v("local", "num-count:"+or.getCount());
					values2.put("number",or.getCount());				
					values2.put("time",or.getTime());
					values2.put("state",or.getState());
					values2.put("infoId",or.getInfoId());
					values2.put("path",or.getIcon());
					values2.put("e_uid", or.getE_uid());
					values2.put("nature",or.getNature());
					values2.put("price",or.getPrice());
					
					values2.put("postage",or.getFreight());
					values2.put("single", "1");
					Log.i("wowo","price"+or.getPrice());
					values2.put("className",or.getClassName());
					k = database2.update("ShopcarItem", values2, "gid=? and uid=? and single=?", new String[]{or.getGid(),uid,"1"});
				}else {
					Log.i("local", "gid is null");
				}
			}
			database2.close();
		}
		return k;
	}
	
	/**
	 * Each Order in orderlist is a seller header whose orderList names the goods to remove; its
	 * total, freight and each item's price, freight and count must parse as numbers.
	 */
	public boolean deleteOrderItem(List<Order> orderlist,String uid){
		Log.v("Tag", "delete");
		// Both counters start at -1, so they match when every item deletes exactly one row, e.g.
		// two items each deleting one row give count 1 and total 1.
		int count = -1;
		int total = -1;
		if (orderlist !=null) {
			Log.i("Tag", "del-orderlist-size:"+orderlist.size());
			database2=helper2.getReadableDatabase();
			if (database2.isOpen()) {
				for (Order order : orderlist) {
					Log.i("Tag", "111111ddd");
					total += order.getOrderList().size();
					for (Order order2 : order.getOrderList()) {
						Log.i("Tag", "111111cccc");
						// Deletion matches gid and seller in this user's mode-1 cart.
						count += database2.delete("ShopcarItem", "gid=? and e_uid=? and uid=? and single=?", new String[]{order2.getGid(),order.getE_uid(),uid,"1"});
						// Subtracts price times quantity, e.g. total "50" minus price "10" times
						// count "2" gives "30.0"; freight is reduced the same way in the next
						// line.
						order.setTotalPrice(String.valueOf((Double.parseDouble(order.getTotalPrice())-Double.parseDouble(order2.getPrice())*Integer.parseInt(order2.getCount()))));
						order.setFreight(String.valueOf((Double.parseDouble(order.getFreight())-Double.parseDouble(order2.getFreight())*Integer.parseInt(order2.getCount()))));
						Log.i("Tag", "totalprice:"+order.getTotalPrice());
					}
					Log.i("Tag", "222222");
					// Checks whether the seller still has mode-1 items after the deletions to
					// decide between rewriting and removing the header.
					Cursor cur_afterDelete = database2.query("ShopcarItem", null, "e_uid=? and single=? and uid=?", new String[]{order.getE_uid(),String.valueOf(1),uid}, null, null, null, null);
					Log.i("Tag", "ccccccc");
					if (cur_afterDelete!=null && cur_afterDelete.getCount()>0) {
						Log.i("Tag", "yyyyy");
						// changeOrder and deleteOrder open and close only the Shopcar database, so
						// database2 stays open for the rest of the loop.
						changeOrder(order, uid);
					}else {
						Log.i("Tag", "vvvvvvv");
						deleteOrder(order.getE_uid(), uid);
					}
					cur_afterDelete.close();
				}
			}	
			database2.close();
			// True only when the deleted row count matches the number of items requested.
			if (count==total) {
				return true;
			}else {
				return false;
			}
		}else {
			Log.i("Tag", "del-orderlist is null");
		}
		return false;
	}

	public class SqlitOpenHelper extends SQLiteOpenHelper{

		public SqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The unique (e_uid, uid, single) constraint allows one header per seller, user and
			// mode, which addOrderList relies on when it merges instead of inserting.
			String sql="create table Shopcar(_id integer primary key autoincrement,name txt,totalPrice varchar(32),e_uid txt,tel txt,time txt,postage varchar(32),pay txt,orderNum txt,orderInfo txt,address txt,single integer ,uid txt,unique (e_uid,uid,single))";
			db.execSQL(sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	public class SqlitOpenHelper2 extends SQLiteOpenHelper{
		public SqlitOpenHelper2(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// No unique constraint here; addOrderList avoids duplicate goods by looking up gid
			// before inserting.
			String sql="create table ShopcarItem(_id integer primary key autoincrement,id txt,gid txt,uid txt,comment txt,goodsName txt,number txt,time txt,state txt,infoId txt,path txt,nature txt,price varchar(32),e_uid txt,className txt,single integer,postage varchar(32))";
			db.execSQL(sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}	
	}



}
