/*
 * Keeps a local SQLite copy of the home screen's goods list and banner list so they can be shown
 * again later. Each add method deletes its whole table and inserts the new rows in one
 * transaction. Each get method reads the rows back in insertion order into fresh beans. All public
 * methods are synchronized on this object, so one instance serializes its own reads and writes.
 * Every call opens the database through the inner open helper and closes it before returning.
 * Errors are only printed, so writers get no failure signal and readers get an empty or partial
 * list.
 */
package com.renrorio.xgmtmj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.xgmtmj.beans.AdvertisementBean;
import com.renrorio.xgmtmj.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the home screen in home.db: the home goods list and the banner list, read when
 * there is no network. Every write replaces the whole table.
 */
public class HomeSqliteHelper {
	HomeSqlitOpenHelper homehelper;

	public HomeSqliteHelper(Context ct) {
		// Database version 1. onCreate builds both tables the first time the file is opened.
		homehelper = new HomeSqlitOpenHelper(ct, "home.db", null, 1);
	}

	/**
	 * Replaces the cached goods with the given list.
	 */
	public synchronized void addGoods(List<GoodsListBean> list) {
		try {
			SQLiteDatabase db = homehelper.getWritableDatabase();
			// The delete and all inserts commit together, so a failure partway through keeps the
			// previous cache rather than half a list.
			db.beginTransaction();
			try {
				db.delete("home_goods", null, null);
				// A null or empty list still runs the delete and commits, which leaves the table
				// empty.
				for (int i = 0; list != null && i < list.size(); i++) {
					GoodsListBean bean = list.get(i);
					ContentValues values = new ContentValues();
					values.put("id", bean.getId());
					values.put("type", bean.getType());
					values.put("name", bean.getName());
					values.put("price", bean.getPrice());
					values.put("icon", bean.getIcon());
					values.put("e_uid", bean.getE_uid());
					values.put("company", bean.getCompany());
					values.put("nature", bean.getNature());
					values.put("freight", bean.getFreight());
					db.insert("home_goods", null, values);
				}
				// Without this mark, endTransaction rolls back and the old rows stay.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The database is closed after every call. The next call reopens it through the
				// helper.
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached goods in the order they were stored; empty when nothing is cached.
	 */
	public synchronized List<GoodsListBean> getGoods() {
		// Created before the try, so a failure still returns a list, empty or partly filled, never
		// null.
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		try {
			SQLiteDatabase db = homehelper.getReadableDatabase();
			// Sorting by the autoincrement _id returns rows in the order addGoods inserted them,
			// which is the order of the list it was given.
			Cursor cur = db.query("home_goods", null, null, null, null, null, "_id");
			while (cur.moveToNext()) {
				GoodsListBean bean = new GoodsListBean();
				bean.setId(cur.getString(cur.getColumnIndex("id")));
				bean.setType(cur.getString(cur.getColumnIndex("type")));
				bean.setName(cur.getString(cur.getColumnIndex("name")));
				bean.setPrice(cur.getString(cur.getColumnIndex("price")));
				bean.setIcon(cur.getString(cur.getColumnIndex("icon")));
				bean.setE_uid(cur.getString(cur.getColumnIndex("e_uid")));
				bean.setCompany(cur.getString(cur.getColumnIndex("company")));
				bean.setNature(cur.getString(cur.getColumnIndex("nature")));
				bean.setFreight(cur.getString(cur.getColumnIndex("freight")));
				list.add(bean);
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Replaces the cached banners with the given list.
	 */
	public synchronized void addAd(List<AdvertisementBean> list) {
		try {
			SQLiteDatabase db = homehelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("home_ad", null, null);
				for (int i = 0; list != null && i < list.size(); i++) {
					AdvertisementBean bean = list.get(i);
					ContentValues values = new ContentValues();
					values.put("id", bean.getId());
					values.put("type", bean.getType());
					values.put("path", bean.getPath());
					// The column is spelled "adress" in the table, in the insert and in the read.
					// All three must change together.
					values.put("adress", bean.getAdress());
					db.insert("home_ad", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached banners in the order they were stored; empty when nothing is cached.
	 */
	public synchronized List<AdvertisementBean> getAd() {
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		try {
			SQLiteDatabase db = homehelper.getReadableDatabase();
			Cursor cur = db.query("home_ad", null, null, null, null, null, "_id");
			while (cur.moveToNext()) {
				AdvertisementBean bean = new AdvertisementBean();
				bean.setId(cur.getString(cur.getColumnIndex("id")));
				bean.setType(cur.getString(cur.getColumnIndex("type")));
				bean.setPath(cur.getString(cur.getColumnIndex("path")));
				bean.setAdress(cur.getString(cur.getColumnIndex("adress")));
				list.add(bean);
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Non-static inner helper. onCreate runs only when home.db does not exist yet.
	 */
	public class HomeSqlitOpenHelper extends SQLiteOpenHelper {

		public HomeSqlitOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every data column is text and mirrors a bean getter. _id exists only to keep
			// insertion order.
			db.execSQL("create table home_goods(_id integer primary key autoincrement,id text,type text,name text,price text,icon text,e_uid text,company text,nature text,freight text)");
			db.execSQL("create table home_ad(_id integer primary key autoincrement,id text,type text,path text,adress text)");
		}

		/**
		 * Empty, so raising the version number changes no tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
