/*
 * Shows a static screen from activity_erweima with the QR code title and a visible back button
 * that closes it; it loads nothing and keeps no state beyond its two view references.
 */
package com.renrorio.xgmtmj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;

/**
 * 二维码页面：the app's QR code picture under the title bar.
 */
public class ErweimaActivity extends StsActivity {

	private TextView title;
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		title.setText(getString(R.string.browse_erweima_title));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
