package com.tencent.mm.sdk.f;

/**
 * Stand-in for the WeChat open SDK's event handler type (its obfuscated name), which no registry
 * serves: receives WeChat's response — error code (0 ok, -2 cancelled, -4 denied), the request's
 * transaction, and the auth code of a sign-in answer (null otherwise).
 */
public interface b {

	void a(int errCode, String transaction, String authCode);
}
