// Stand-in for the Baidu Frontia SDK (com.baidu.frontia.Frontia, Baidu account sign-in), which
// cannot be had here. Only the members the app calls.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {

	private static FrontiaAuthorization authorization = new FrontiaAuthorization();

	public static boolean init(Context context, String apiKey) {
		return true;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}
}
