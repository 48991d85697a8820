/*
 * Offers an app update and installs it. The constructor shows a confirm dialog right away.
 * Accepting starts a download on the thread pool, with a horizontal progress dialog. The download
 * thread reports progress, finish, failure or cancel to a Handler on the main looper. On finish
 * that Handler opens the system installer on the saved file. Cancelling works through a static
 * volatile flag that the download loop checks before each read.
 */
package com.renrorio.xgmtmj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrorio.xgmtmj.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问用户，同意后把新版本安装包下载到应用的files目录，再交给系统安装程序
 */
public class UpdateUtil {

	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private static final int DOWN_CANCEL = 4;

	/** 用户取消下载的标记，下载线程每读一段检查一次 */
	private static volatile boolean cancelDownload = false;

	private Activity activity;
	private Version version;
	private ProgressDialog progressDialog;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == DOWN_PROGRESS) {
				progressDialog.setProgress(msg.arg1);
				return;
			}
			// Any message other than progress ends the dialog. It is dismissed only while it is
			// showing and the activity is still alive.
			if (progressDialog.isShowing() && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case DOWN_OVER:
				installApk((File) msg.obj);
				break;
			case DOWN_FAIL:
				Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_CANCEL:
				Toast.makeText(activity, "已取消下载", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateUtil(Activity activity, Version version) {
		this.activity = activity;
		this.version = version;
		// The dialog is shown from the constructor, so the object must be created on the UI thread
		// with a running activity.
		showNoticeDialog();
	}

	/**
	 * 用户取消下载，正在进行的下载随即停止
	 */
	public static void UserCancleDownload() {
		cancelDownload = true;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("发现新版本" + version.getVersion());
		builder.setMessage(TextUtils.isEmpty(version.getContent()) ? "是否更新到最新版本？" : version.getContent());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void downloadApk() {
		// Cleared before each download, so an earlier cancel does not stop this one.
		cancelDownload = false;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本…");
		// The back key cannot close the dialog, so the 取消 button is the only way to cancel.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserCancleDownload();
			}
		});
		progressDialog.show();
		final String url = version.getUrl();
		// The file name is fixed, so each download overwrites the previous package.
		final File apkFile = new File(activity.getFilesDir(), "update.apk");
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// The length is -1 when the server sends no Content-Length; progress then
					// stays at 0 until the end.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						byte[] buf = new byte[4096];
						long count = 0;
						int numread;
						int lastProgress = -1;
						while (!cancelDownload && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							count += numread;
							// The long math avoids overflow. With 500,000 of 2,000,000 bytes read,
							// progress is 500,000 × 100 / 2,000,000 = 25.
							int progress = length > 0 ? (int) (count * 100 / length) : 0;
							// A message is sent only when the whole percentage changes, so about
							// 101 messages at most instead of one per 4 KB read.
							if (progress != lastProgress) {
								lastProgress = progress;
								handler.obtainMessage(DOWN_PROGRESS, progress, 0).sendToTarget();
							}
						}
					} finally {
						fos.close();
						is.close();
					}
					// The loop also stops when the flag is set, so a cancelled download is deleted
					// and reported instead of installed.
					if (cancelDownload) {
						apkFile.delete();
						handler.sendEmptyMessage(DOWN_CANCEL);
					} else {
						handler.obtainMessage(DOWN_OVER, apkFile).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download leaves no partial file behind.
					apkFile.delete();
					handler.sendEmptyMessage(DOWN_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 打开系统安装程序安装下载的安装包
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starts the installer in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
