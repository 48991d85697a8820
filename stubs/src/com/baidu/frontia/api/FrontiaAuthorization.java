// Stand-in for the Baidu Frontia SDK's sign-in handle (com.baidu.frontia.api.FrontiaAuthorization),
// which cannot be had here. Nobody signs in through Baidu, so there is nothing to clear.
package com.baidu.frontia.api;

public class FrontiaAuthorization {

	public boolean clearAllAuthorizationInfos() {
		return true;
	}
}
