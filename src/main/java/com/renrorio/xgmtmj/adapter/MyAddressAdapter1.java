/*
 * Shows a list of saved addresses, one row each with a summary line, a selection radio button, a
 * delete icon and an edit icon, and runs the delete and edit actions for a row. Deleting goes
 * through a confirmation dialog, then del posts the request on a pool thread, and the handler
 * applies the result on the thread that created it. The fields h, position, callback and canClick
 * are shared by getView, the listeners, the worker and the handler. The edit icon casts con to
 * Activity, so the adapter must be built with an Activity context.
 */
package com.renrorio.xgmtmj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.activity.UpdateAddressActivity;
import com.renrorio.xgmtmj.beans.Address;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.SysUtils;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAddressAdapter1 extends BaseAdapter {

	Context con;
	LayoutInflater inflater;
	List<Address> addresslist;
	ListView listView;
	private int selectID;
	String uid;
	private OnMyCheckChangedListener mCheckChange;
	private CustomProgressDialog progressDialog;
	/**
	 * Index of the row last sent for deletion; the worker writes it just before posting message
	 * 11, and the handler removes that index.
	 */
	int position = 0;
	/**
	 * Holder of the row most recently bound by getView; a delete tap resets it to the tapped row's
	 * holder, and the handler and select act on it.
	 */
	ViewHolder h = null;
	/**
	 * Row whose radio button is drawn as selected; it starts at 0, so the first row shows as
	 * selected until setSelected is called.
	 */
	private int clickPosition;
	JSONArray js = new JSONArray();
	/**
	 * Parsed result of the last delete request; the handler treats "1" as success and "2" as
	 * failure.
	 */
	String callback;
	/**
	 * False from the delete confirmation until the handler has run, so a second delete cannot
	 * start while one is pending.
	 */
	private boolean canClick = true;
	// 11: result of a delete request, 12: network unavailable
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases run on the thread that created this handler; case 11 arrives from a pool
			// thread in del, case 12 straight from del. Every message then sets canClick again and
			// dismisses the progress dialog, so a delete always ends with the delete icon usable
			// again.
			switch (msg.what) {
			case 11:
				// callback is a field written by the worker thread; it is null when the request
				// returns an empty body or fails to parse, and then nothing is removed.
				if ("1".equals(callback)) {
					showToast(con.getString(R.string.del_succeed));
					if (addresslist!=null && position <= addresslist.size() - 1) {

						addresslist.remove(position);
						// Constant.address_id holds the index of the chosen address, so removing
						// an earlier row shifts it down. For example, with address_id 3, deleting
						// row 1 makes it 2, deleting row 3 makes it -1, and deleting row 5 leaves
						// it at 3.
						if (position < Constant.address_id) {
							Constant.address_id--;
						} else if (position == Constant.address_id) {
							Constant.address_id = -1;
						}
					}
					notifyDataSetChanged();
				} else if ("2".equals(callback)) {
					showToast(con.getString(R.string.del_fial));
				}
				break;
			case 12:
				Toast.makeText(
						con,
						con.getResources().getString(
								R.string.net_work_not_use),
						Toast.LENGTH_SHORT).show();
				break;
			}
			canClick = true;
			progressDialog.dismiss();
			// h is the holder of the row whose delete icon was tapped, unless getView bound another
			// row since, so this re-enables the icon that the confirmation disabled.
			h.address_del.setClickable(true);
			h.address_del.setEnabled(true);
			h.address_del.setFocusable(true);
		}
	};

	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	public MyAddressAdapter1(Context con, List<Address> addresslist,
			ListView listView, String uid, String type) {
		this.addresslist = addresslist;
		inflater = LayoutInflater.from(con);
		this.listView = listView;
		// One progress dialog is created here and shown and dismissed for every delete.
		progressDialog = new CustomProgressDialog(con);
		progressDialog.setMessage(con.getResources().getString(R.string.load_ing));
		this.con = con;
		this.uid = uid;
	}

	/**
	 * Records the row to mark and redraws the list, so getView can compare each row against
	 * clickPosition.
	 */
	public void setSelected(int position) {
		this.clickPosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return addresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectID(int position) {
		selectID = position;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {
		// A new row is inflated only when the list has no recycled view to reuse; a reused view
		// carries its holder as its tag.
		if (conventview == null) {
			conventview = inflater.inflate(R.layout.myaddress_item1, null);
			h = new ViewHolder();

			h.address_info = (TextView) conventview
					.findViewById(R.id.address_info);
			h.address_del = (ImageView) conventview
					.findViewById(R.id.address_del);
			h.address_select = (RadioButton) conventview
					.findViewById(R.id.address_select);
			h.revise = (ImageView) conventview.findViewById(R.id.revise);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}

		if (addresslist.size() > 0) {
			// If the contact is empty, the row shows blank text even when phone, area and address
			// are set.
			if (addresslist.get(pos).getContact() != null
					&& !"".equals(addresslist.get(pos).getContact()))
				h.address_info.setText(addresslist.get(pos).getContact() + "  "
						+ addresslist.get(pos).getTel() + "  "
						+ addresslist.get(pos).getArea() + "  "
						+ addresslist.get(pos).getAddress());
			else
				h.address_info.setText("");
			if (clickPosition == pos)
				h.address_select.setSelected(true);
			else
				h.address_select.setSelected(false);
		}

		// Captures this row's holder so a later delete tap can point h back at it, because h
		// changes with every getView call.
		final ViewHolder holder = h;
		h.address_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		h.address_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the pending-delete flag and the double-tap check must pass before the
				// confirmation opens.
				if (canClick && !SysUtils.isFastDoubleClick()) {
					h = holder;
					loginAlertDialog(pos);
				} else {
					Log.v("print", "click too fast");
				}
			}
		});
		h.revise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the row's fields to the edit screen, then closes the current activity.
				Intent it = new Intent();
				it.setClass(con, UpdateAddressActivity.class);
				it.putExtra("name", addresslist.get(pos).getContact());
				it.putExtra("tel", addresslist.get(pos).getTel());
				it.putExtra("area", addresslist.get(pos).getArea());
				it.putExtra("info", addresslist.get(pos).getAddress());
				it.putExtra("id", addresslist.get(pos).getId());
				con.startActivity(it);
				((Activity) con).finish();
			}
		});
		return conventview;
	}

	class ViewHolder {
		TextView address_info;
		ImageView address_del;
		RadioButton address_select;
		ImageView revise;
	}

	/**
	 * Builds a confirmation dialog from a custom layout; confirm runs del and closes it, and
	 * cancel only closes it.
	 */
	public void delDialog(final int pos) {
		final AlertDialog builder = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.del_dialog, null);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		LinearLayout layout_cancl = (LinearLayout) view
				.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view
				.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(con.getString(R.string.dia_address));
		builder.setView(view);
		layout_cancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		layout_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del(pos);
				builder.cancel();
			}
		});
		if (!builder.isShowing()) {
			builder.show();
		}
	}

	/**
	 * Confirmation used by the delete icon. The positive button shows progress, disables the icon
	 * in h and starts del. canClick is set to false after del returns, but that is still safe:
	 * even without a network, del only queues message 12, and the handler sets canClick back to
	 * true after this click finishes.
	 */
	public void loginAlertDialog(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.dia_address));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				h.address_del.setClickable(false);
				h.address_del.setEnabled(false);
				h.address_del.setFocusable(false);
				del(pos);
				canClick = false;
				dialog.dismiss();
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

	public interface OnMyCheckChangedListener {
		public abstract void setSelectID(int position);
	}

	public void setOncheckChanged(OnMyCheckChangedListener listener) {
		mCheckChange = listener;
	}

	/**
	 * Updates only the radio button in h, which is the last row bound or tapped, not the row at
	 * itemPos.
	 */
	public void select(int selectedPos, int itemPos) {
		if (selectedPos == itemPos)
			h.address_select.setSelected(true);
		else
			h.address_select.setSelected(false);
	}

	/**
	 * Without a network, no request is made and message 12 is queued so the dialog closes and the
	 * icon works again. Otherwise the request runs on the shared thread pool.
	 */
	private void del(final int pos) {
		if (Utils.isNetworkEnable(con)) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {

					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							con.getString(R.string.platform_id));
					pram.put("business_id",
							con.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
					// The id is read on the pool thread from the list as it is at that moment,
					// using the index captured when the icon was tapped.
					pram.put("id",
							String.valueOf(addresslist.get(pos).getId()));
					String res = httpUtil.doPost(
							con.getString(R.string.ip).concat(
									con.getString(R.string.deleteAddress_url)),
							pram);
					// Cleared first so an empty body or a parse error reaches the handler as null
					// instead of an older result.
					callback = null;
					if (res != null && !"".equals(res)) {
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					position = pos;
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}

	/**
	 * All success and failure messages for deletes use a long toast; the no-network case in the
	 * handler uses a short one.
	 */
	public void showToast(String content) {
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

}
