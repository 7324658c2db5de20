/*
 * Holds fixed int ids written as literals rather than referenced from generated resources.
 * WeixinResponseReceiver passes weixin_errcode_deny to Context.getString, so that value must match
 * a string resource in the built app. Any id that no longer matches after the resources change
 * would make getString fail or return the wrong text. These values must therefore be updated by
 * hand whenever the resource set is regenerated.
 */
package com.renvozo.libmtsns.Weixin;

public final class WeixinStrings {

	public static final int share_uninstalled_weixin = 2131165200;


	public static final int sns_loginFailed_checkNetwork = 2131165202;

	public static final int sns_loginFailed_tryAgain = 2131165203;

	public static final int sns_waitamoment = 2131165204;

	public static final int login_again = 2131165184;
	
	public static final int login_cancel = 2131165185;
	
	public static final int login_fail = 2131165186;
	
	public static final int login_first =  2131165187;
	
	public static final int login_success =  2131165188;
	
	public static final int logout_success =  2131165189;
	
	public static final int share_cancel =  2131165190;

	public static final int share_error_connect =  2131165191;

	public static final int share_error_connect_server_timeout =  2131165192;

	/**
	 * The values here do not follow declaration order: share_error_unknow (2131165195) sits above
	 * share_error_loadPic (2131165193). Always refer to them by name.
	 */
	public static final int share_error_unknow =  2131165195;

	public static final int share_error_loadPic =  2131165193;

	public static final int share_error_params =  2131165194;

	public static final int share_fail =  2131165196;

	public static final int share_processing =  2131165197;

	public static final int share_sending =  2131165198;

	public static final int share_success =  2131165199;

	public static final int sns_loadWebPage =  2131165201;

	public static final int sns_authorize_need = 2131165228;


	public static final int share_error_properties =  2131165496;

	public static final int share_error_appid_nofound =  2131165495;

	/**
	 * weixin_error_1 to weixin_error_21 are not in ascending id order by their number; for
	 * example, weixin_error_2 is 2131165217 while weixin_error_10 is 2131165207. Look each one up
	 * by name rather than computing an offset from weixin_error_1.
	 */
	public static final int weixin_error_1 = 2131165206;

	public static final int weixin_error_2 = 2131165217;

	public static final int weixin_error_3 = 2131165220;

	public static final int weixin_error_4 = 2131165221;

	public static final int weixin_error_5 = 2131165222;

	public static final int weixin_error_6 = 2131165223;

	public static final int weixin_error_7 = 2131165224;

	public static final int weixin_error_8 = 2131165225;

	public static final int weixin_error_9 = 2131165226;

	public static final int weixin_error_10 = 2131165207;

	public static final int weixin_error_11 = 2131165208;

	public static final int weixin_error_12 = 2131165209;

	public static final int weixin_error_13 = 2131165210;

	public static final int weixin_error_14 = 2131165211;

	public static final int weixin_error_15 = 2131165212;

	public static final int weixin_error_16 = 2131165213;

	public static final int weixin_error_17 = 2131165214;

	public static final int weixin_error_18 = 2131165215;

	public static final int weixin_error_19 = 2131165216;

	public static final int weixin_error_20 = 2131165218;

	public static final int weixin_error_21 = 2131165219;

	/**
	 * This is the message the receiver shows when a result arrives with errCode -4, attached to
	 * error code -1008.
	 */
	public static final int weixin_errcode_deny = 2131165205;

	public static final int sns_repeat_same_msg_tips = 2131165229;

}
