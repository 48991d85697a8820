/*
 * Base screen shared by the activities. It sets up the ImageLoader singleton once and holds
 * display options and the ThreadPoolManager for network tasks. showToast, startProgressDialog and
 * stopProgressDialog post their work with runOnUiThread, so worker threads can call them.
 * onTabClick stores the chosen tab in Constant.tableindex and opens MainActivity, which reads it,
 * opens that tab's screen and closes. subTwoNum rounds to two decimals, and exitSystem closes the
 * app's screens after a confirm dialog.
 */
package com.renrorio.xgmtmj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CustomProgressDialog;

import java.math.BigDecimal;

/**
 * 所有页面的基类：图片加载器及显示选项、线程池、提示、网络检查、加载中对话框、退出程序和底部标签栏
 */
public class StsActivity extends Activity {

	/** 图片加载器，第一次创建页面时初始化 */
	protected ImageLoader imageloader = ImageLoader.getInstance();
	/**
	 * Each options field is built by its own buildOptions call, but every one has the same
	 * settings.
	 */
	protected DisplayImageOptions listItemOptions = buildOptions();
	protected DisplayImageOptions classOptions = buildOptions();
	protected DisplayImageOptions adSmallOptions = buildOptions();
	protected DisplayImageOptions adBigOptions = buildOptions();
	protected DisplayImageOptions headIconOptions = buildOptions();
	protected DisplayImageOptions headOptions = buildOptions();
	protected DisplayImageOptions aboutOptions = buildOptions();
	protected DisplayImageOptions detailsOptions = buildOptions();

	/**
	 * A singleton, so tasks queued from different screens go through the same pool.
	 */
	protected ThreadPoolManager manager = ThreadPoolManager.getInstance();

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created in the process initialises the loader. Later ones skip
		// this block.
		if (!imageloader.isInited()) {
			// Loads run at two below normal thread priority, and the newest queued request is
			// handled first (LIFO).
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageloader.init(config);
		}
	}

	@Override
	protected void onDestroy() {
		// A showing dialog is dismissed before super.onDestroy, so it does not stay attached to a
		// destroyed window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, receivers are registered as not exported, so only broadcasts from within
		// the app reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 图片加载中、地址为空或加载失败时都显示nopicture
	 */
	private static DisplayImageOptions buildOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nopicture)
				.showImageForEmptyUri(R.drawable.nopicture)
				.showImageOnFail(R.drawable.nopicture)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 提示信息，可在任何线程调用
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		return Utils.isNetworkEnable(context);
	}

	/**
	 * 显示加载中对话框，可在任何线程调用
	 */
	public void startProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips showing the dialog when the activity is already finishing, for example
				// when the call was posted just before finish().
				if (isFinishing()) {
					return;
				}
				// The dialog is created lazily once and then reused by every later start and stop.
				if (progressDialog == null) {
					progressDialog = new CustomProgressDialog(StsActivity.this);
					progressDialog.setMessage(getString(R.string.load_ing));
				}
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * 关闭加载中对话框，可在任何线程（如Timer）调用
	 */
	public void stopProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						// Exceptions thrown by dismiss are printed and swallowed.
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 保留两位小数（四舍五入）
	 */
	public Double subTwoNum(Double num) {
		// The number is turned into decimal text before rounding, so 1.005 becomes 1.01 rather
		// than following its binary value.
		return new BigDecimal(num + "").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 询问后退出程序
	 */
	public void exitSystem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finishAffinity closes this activity and the ones below it in the task that share
				// its affinity.
				finishAffinity();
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
	 * 底部标签栏（layout/tab_bar）的点击：记下标签序号，由MainActivity打开该标签的页面；
	 * 标签页面相互替换，不在返回栈中叠加
	 */
	public void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.tab_my:
			Constant.tableindex = 1;
			break;
		case R.id.tab_class:
			Constant.tableindex = 2;
			break;
		case R.id.tab_more:
			Constant.tableindex = 3;
			break;
		default:
			Constant.tableindex = 0;
			break;
		}
		// Closing the current screen keeps tab screens from stacking. Any view id other than the
		// three tabs counts as tab 0.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
