package com.tencent.mm.sdk.f;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK's API factory (its obfuscated name), which no registry serves.
 */
public class c {

	public static a a(Context context, String appId, boolean checkSignature) {
		return new a(context.getApplicationContext(), appId);
	}
}
