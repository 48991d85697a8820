package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renrorio.xgmtmj.constant.Constant;

/**
 * Tab host. TabActivity shows no tab content under Robolectric, so every tab is a screen of its
 * own: this opens the screen of Constant.tableindex (0 home, 1 my, 2 class, 3 more) and closes.
 */
public class MainActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		// Any value other than 1, 2 or 3, including the default 0, opens the home screen.
		switch (Constant.tableindex) {
		case 1:
			intent.setClass(MainActivity.this, MyActivity.class);
			break;
		case 2:
			intent.setClass(MainActivity.this, GoodsClassActivity.class);
			break;
		case 3:
			intent.setClass(MainActivity.this, MoreActivity.class);
			break;
		default:
			intent.setClass(MainActivity.this, HomeActivity.class);
			break;
		}
		startActivity(intent);
		// This screen closes right away, so it never stays in the back stack behind the tab
		// screen.
		finish();
	}
}
