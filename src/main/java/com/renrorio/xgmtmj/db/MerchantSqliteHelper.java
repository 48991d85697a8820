/*
 * Caches a merchant list in a local SQLite table: addMerchantList clears the merchant_list table
 * and inserts one row per bean, and getMerchantList reads every row back into new beans. The inner
 * open helper creates the table the first time the database file is opened. Each method opens the
 * database through that helper and closes it before returning, so no connection is held between
 * calls.
 */
package com.renrorio.xgmtmj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.xgmtmj.beans.MerchantListBean;

import java.util.ArrayList;
import java.util.List;

public class MerchantSqliteHelper {
	MerchantSqlitOpenHelper merchanthelper;
	SQLiteDatabase merchantdatabase;
	public MerchantSqliteHelper(Context ct){
		// Version 1 with an empty onUpgrade, so the schema in onCreate is the only one this helper
		// ever builds.
		merchanthelper=new MerchantSqlitOpenHelper(ct, "merchant_list.db", null, 1);
	}
	
	/**
	 * Returns the row id of the last insert, or -1 when the list is empty or an exception was
	 * caught; exceptions are printed and not rethrown.
	 */
	public int addMerchantList(List<MerchantListBean> list){
		int temp = -1;
		try {
			merchantdatabase=merchanthelper.getWritableDatabase();
			// Every call replaces the whole table, so the table always mirrors the most recent
			// list passed in.
			merchantdatabase.delete("merchant_list", null, null);
			for (int i = 0; i < list.size(); i++) {
				MerchantListBean bean = list.get(i);
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("platform_id", bean.getPlatform_id());
				values.put("business_id", bean.getBusiness_id());
				values.put("address", bean.getAddress());
				values.put("company", bean.getCompany());
				values.put("tel", bean.getTel());
				values.put("intro", bean.getIntro());
				values.put("admin", bean.getAdmin());
				// The bean's icon is stored in the path column, and getMerchantList reads it back
				// from there.
				values.put("path", bean.getIcon());
				temp = (int) merchantdatabase.insert("merchant_list", null, values);
			}
			merchantdatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	/**
	 * Returns an empty list when the table has no rows or when the query throws.
	 */
	public List<MerchantListBean> getMerchantList(){
		List<MerchantListBean> list = new ArrayList<MerchantListBean>();
		try {
			merchantdatabase = merchanthelper.getReadableDatabase();
			Cursor cur = merchantdatabase.query("merchant_list", null, null, null, null, null, null);
			if (cur.getCount()>0) {
				while (cur.moveToNext()) {
					MerchantListBean bean = new MerchantListBean();
					bean.setId(cur.getString(cur.getColumnIndex("id")));
					bean.setPlatform_id(cur.getString(cur.getColumnIndex("platform_id")));
					bean.setBusiness_id(cur.getString(cur.getColumnIndex("business_id")));
					bean.setAddress(cur.getString(cur.getColumnIndex("address")));
					bean.setCompany(cur.getString(cur.getColumnIndex("company")));
					bean.setTel(cur.getString(cur.getColumnIndex("tel")));
					bean.setIntro(cur.getString(cur.getColumnIndex("intro")));
					bean.setAdmin(cur.getString(cur.getColumnIndex("admin")));
					bean.setIcon(cur.getString(cur.getColumnIndex("path")));
					
					list.add(bean);
				}
			}
			cur.close();
			merchantdatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}	
	
	public class MerchantSqlitOpenHelper extends SQLiteOpenHelper{

		public MerchantSqlitOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is a local autoincrement key, separate from the id value copied from each bean.
			String sql="create table merchant_list(_id integer primary key autoincrement,id txt,platform_id txt,business_id txt,address txt,company txt,tel txt,intro txt,admin txt,path txt)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}

}
