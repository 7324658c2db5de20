package com.tencent.mm.sdk.f;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat open SDK's API object (its obfuscated name), which no registry serves:
 * WeChat is a host program this machine lacks. a() is the API level the installed WeChat
 * (package com.tencent.mm) supports, read from its "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION"
 * meta-data, 0 without WeChat; a(appId) registers the app (the id is kept); a(intent, handler)
 * hands WeChat's response carried by the intent (RESP_* extras) to the handler.
 */
public class a {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String SDK_VERSION_META = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
	public static final String RESP_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String RESP_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String RESP_AUTH_CODE = "_wxapi_sendauth_resp_token";

	private final Context context;
	private String appId;

	a(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public int a() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE,
					PackageManager.GET_META_DATA);
			return info.metaData == null ? 0 : info.metaData.getInt(SDK_VERSION_META, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean a(String appId) {
		this.appId = appId;
		return true;
	}

	public boolean a(Intent intent, b handler) {
		if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
			return false;
		}
		handler.a(intent.getIntExtra(RESP_ERRCODE, 0), intent.getStringExtra(RESP_TRANSACTION),
				intent.getStringExtra(RESP_AUTH_CODE));
		return true;
	}
}
