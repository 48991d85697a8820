package com.renrorio.xgmtmj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 商铺导航：the map renderer is not part of the app, so the shop's point ("lon,lat" in the extra
 * long_lat) is handed to a map app with a geo: VIEW intent, and this screen closes.
 */
public class MerchantNavigaionActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String longLat = getIntent().getStringExtra("long_lat");
		// A missing or empty extra gives zero parts, and so does any text without exactly one
		// comma. Each case shows the cannot-locate toast.
		String[] point = TextUtils.isEmpty(longLat) ? new String[0] : longLat.split(",");
		if (point.length == 2) {
			// geo: takes latitude first, the extra gives longitude first.
			String lon = point[0].trim();
			String lat = point[1].trim();
			// For example, long_lat "116.4, 39.9" becomes geo:39.9,116.4?q=39.9,116.4.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast("未找到可以导航的地图应用");
			}
		} else {
			showToast("暂时无法定位该商城");
		}
		// The screen closes in every case, including when no map app can take the intent.
		finish();
	}
}
