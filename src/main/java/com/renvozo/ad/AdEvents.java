/*
 * Names the analytics event keys for ad display, clicks, sharing and feature entry, and logs one
 * of them for a given ad.
 */
package com.renvozo.ad;

import android.content.Context;

public class AdEvents {

    //广告显示、点击相关的事件
    public static String showEvent = "ad_show";
    /**
     * These fields are static but not final, so any code can replace a key before it is logged.
     */
    public static String enterEvent = "ad_enter";

    //广告推广云图的显示点击
    public static String popularizeEvent = "ad_popularize";

    //侧边广告
    public static String titleAdEvent = "ad_titlead";


    //侧边广告中，打开活动页面
    public static String activityEvent = "ad_activity";


    //分享
    public static String shareSinaEvent = "ad_share_sina";
    public static String shareTencentEvent = "ad_share_tencent";
    public static String shareQzoneEvent = "ad_share_qqzone";
    public static String shareRenrenEvent = "ad_share_renren";

    //分享成功
    public static String shareSuccessSinaEvent = "ad_share_success_sina";
    public static String shareSuccessTencentEvent = "ad_share_success_tencent";
    public static String shareSuccessQzoneEvent = "ad_share_success_qqzone";
    public static String shareSuccessRenrenEvent = "ad_share_success_renren";


    //美化
    public static String meihuaFunctionEvent = "ad_function_meihua";
    public static String meihuaBorderEvent = "ad_function_meihua_border";
    public static String meirongFunctionEvent = "ad_function_meirong";
    public static String paizhaoFunctionEvent = "ad_function_paizhao";
    public static String pintuFunctionEvent = "ad_function_pintu";


    /**
     * Passes the event key and the ad's id as decimal text to com.umeng.analytics.b.a; ad must not
     * be null, because ad.id is read to build the argument.
     */
    public static void logAdEvent(Context context, String eventKey, Ad ad) {
        com.umeng.analytics.b.a(context,eventKey,ad.id+"");
    }


}
