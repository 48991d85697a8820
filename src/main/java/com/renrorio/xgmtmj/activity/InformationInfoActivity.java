/*
 * Loads one information item by the information_id extra and shows its title, HTML content and
 * picture. onCreate queues getNetData when the network is up, and otherwise posts message 101. The
 * task parses the reply into a SearchList and posts it as message 1000. The handler then fills the
 * views, or toasts when nothing usable came back, and stops the progress dialog either way.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.SearchList;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 资讯详情页面（extra information_id）：标题、图片和内容。
 */
@SuppressLint("HandlerLeak")
public class InformationInfoActivity extends StsActivity {

	private TextView title;
	private ImageView backImage;
	private TextView information_title;
	private ImageView information_img;
	private TextView information_content;
	private String informationId;

	/**
	 * 1000 information loaded (name is the title, goods_content the text, goods_image the picture),
	 * 101 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				SearchList information = (SearchList) msg.obj;
				if (information != null) {
					information_title.setText(information.getName());
					// Empty content leaves the layout's own text in place; non-empty content is
					// rendered as HTML.
					if (!TextUtils.isEmpty(information.getGoods_content())) {
						information_content.setText(Html.fromHtml(information.getGoods_content()));
					}
					// The picture is requested only when a URL is present, through the shared
					// imageloader with the detail options.
					if (!TextUtils.isEmpty(information.getGoods_image())) {
						imageloader.displayImage(information.getGoods_image(), information_img, detailsOptions,
								new AnimateFirstDisplayListener());
					}
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 101:
				// Only a toast: onCreate sends 101 instead of starting the progress dialog, so
				// there is none to stop.
				showToast(getString(R.string.net_work_not_use));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_info);
		informationId = getIntent().getStringExtra("information_id");
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getNetData();
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		information_title = (TextView) findViewById(R.id.information_title);
		information_img = (ImageView) findViewById(R.id.information_img);
		information_content = (TextView) findViewById(R.id.information_content);
		title.setText(getString(R.string.browse_information_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getNetData() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// A missing extra leaves informationId null, and it is sent as an empty id.
				pram.put("id", informationId == null ? "" : informationId);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.information_info_url)), pram);
				Log.v("return", "information:" + res);
				SearchList information = null;
				// The body "0" (unknown id) does not parse and leaves information null.
				if (res != null && !"".equals(res)) {
					try {
						information = Utils.analyInformation(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null result is posted too, so every request ends in message 1000 and the
				// progress dialog is always stopped.
				Message msg = Message.obtain();
				msg.obj = information;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}
}
