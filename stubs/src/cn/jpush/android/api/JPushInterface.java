// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which cannot be had here.
// Only the members the app calls; they do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void onPause(Context context) {
	}
}
