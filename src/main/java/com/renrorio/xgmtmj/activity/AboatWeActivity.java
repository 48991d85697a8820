/*
 * Shows an about screen filled from one server request. onCreate looks up the views, wires the
 * back, dial and email clicks and the version label, then queues a POST on the shared thread pool.
 * The worker parses the reply into aboatWe and always sends message 1000, so the handler can fill
 * the fields and image on the main thread and close the progress dialog. aboatWe is shared by the
 * worker, the handler and the click listeners; while it is null the phone and email rows do
 * nothing.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.AboatWe;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AboatWeActivity extends StsActivity {
	
	private TextView title ;
	private ImageView backImage;
	TextView content ;
	
	ImageView  img ;
	
	TextView user;
	
	TextView tel;
	
	TextView email ;
	
	RelativeLayout layoutEmail;
	
	RelativeLayout layoutTel;
	
	TextView show_app_version;
	
	ThreadPoolManager manager;
	AboatWe aboatWe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pool must be set here, before getdataformnet queues its task on it.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.about_us);
		// Views are looked up before the request starts, because the handler writes into them when
		// the reply arrives.
		init();
		getdataformnet();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 控件初始化
	 */
	private void init(){
		title = (TextView) findViewById(R.id.page_title);	
		backImage = (ImageView)findViewById(R.id.back_img_id);		
		content = (TextView)findViewById(R.id.aboat_content);
		img = (ImageView)findViewById(R.id.aboat_we_img);
		user = (TextView)findViewById(R.id.contact_user);
		tel = (TextView)findViewById(R.id.contact_tel);
		email = (TextView)findViewById(R.id.contact_email);
		layoutEmail = (RelativeLayout) findViewById(R.id.layout_contact_email);
		layoutTel = (RelativeLayout) findViewById(R.id.layout_contact_tel);
		show_app_version = (TextView) findViewById(R.id.show_app_version);
		setEvent();
	}
	/**
	 * 事件处理
	 */
	private void setEvent(){
		title.setText(getResources().getString(R.string.aboutwe_title));		
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		layoutTel.setOnClickListener(telOnClickListener);
		layoutEmail.setOnClickListener(emailOnClickListener);
		
		
		// getAppVersionName returns "" on any failure, so the label then reads just "V".
		show_app_version.setText("V"+getAppVersionName(AboatWeActivity.this));
	}
	
	/**
	 * Reads versionName from the PackageManager entry for this app's own package. It returns ""
	 * when the name is null or empty or when the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
        String versionName = "";
		try {
		// ---get the package info---
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		versionName = pi.versionName;
		if (versionName == null || versionName.length() <= 0) {
		return "";
		}
		} catch (Exception e) {
		}
		return versionName;
		}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
    private View.OnClickListener telOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The phone row acts only after a parsed reply with a non-null tel. ACTION_DIAL opens
            // the dialer with "tel:" plus that number and does not place the call.
            if(aboatWe !=null && !"".equals(aboatWe)){
            	if(aboatWe.getTel()!=null){
            		Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+ aboatWe.getTel()));
                    startActivity(intent);
            	}
            }
        }
    };
    private View.OnClickListener emailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(!"".equals(aboatWe) && aboatWe!=null){
        		if(aboatWe.getEmail()!=null && !"".equals(aboatWe.getEmail())){
        			try {
        		    	Intent data = new Intent(Intent.ACTION_SENDTO);   
        		    	data.setType("text/html");   
        		    	data.setData(Uri.parse("mailto:"+aboatWe.getEmail()));   
        		    	data.putExtra(Intent.EXTRA_SUBJECT, "");   
        		    	data.putExtra(Intent.EXTRA_TEXT, ""); 
        		    	// The send intent is wrapped in a chooser. If starting it throws, a toast
        		    	// appears instead of the activity crashing.
        		    	startActivity(Intent.createChooser(data, getString(R.string.choose_software_email)));
        		    		
        
        			} catch (Exception e) {
        				showToast(getString(R.string.no_activity_handle_intent));
        			}
        		}
        	}
        }
    };
    

	
	/**
	 * The handler is created on the main thread, so it runs there. msg.obj is null when the
	 * request failed, returned nothing or did not parse, and then only a hint toast is shown.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1000){
				
				aboatWe = (AboatWe) msg.obj;
				if(aboatWe!=null && !"".equals(aboatWe)){
					user.setText(aboatWe.getContact());
					tel.setText(aboatWe.getTel());
					email.setText(aboatWe.getEmail());
					// The description is shown only when it is non-empty and not the literal text
					// "null". It gets a four-space lead-in.
					if(!TextUtils.isEmpty(aboatWe.getContent()) && !"null".equals(aboatWe.getContent())) content.setText("    "+aboatWe.getContent());
					imageloader.displayImage(aboatWe.getPath(), img, aboutOptions,new AnimateFirstDisplayListener());
				}else{
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
			}
		};
	};
	
	
	
	/** 获取网络数据**/
	private void getdataformnet(){
		// The dialog opened here is closed only by the handler's message 1000.
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String res = null;
				Map<String,String> pram = new HashMap<String,String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The URL is the ip string joined with regarding_url, and the request sends the
				// platform and business ids as form fields.
				res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.regarding_url)),pram);
				Log.d("msg", "res===>>>"+res);
				try {
					if(res!=null && !"".equals(res)){
						// If the reply is empty or fails to parse, aboatWe keeps its earlier
						// value, which is null on the first load.
						aboatWe = Utils.analyAboatWe(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The message is sent even after a failure, so the progress dialog always gets
				// closed.
				Message msg = Message.obtain();
				msg.obj = aboatWe;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}
}
