/*
 * Serves the saved ad and its per-platform share texts, keeping both in static fields after the
 * first successful read.
 */
package com.renvozo.ad;

import android.os.Environment;

public class AdController {
    static Ad cachedAd;
    static String spNameKey = "ad_sp_name";
    static ShareText cachedShareText;
    /**
     * Fixed file under external storage, resolved once when the class loads.
     */
    static String savedAdPath = Environment.getExternalStorageDirectory()+"/MTXX/.temp/savedAdInfo.seri";

    public static Ad loadAd() {
        // A missing or unreadable file leaves cachedAd null, so each call tries the file again.
        if (cachedAd == null) {
            cachedAd = (Ad) ObjectFileLoader.readAdFile(savedAdPath);
        }
        return cachedAd;
    }

    public static enum SharePlatforms {
        SINA, QZONE, RENREN, TENCENT,WEIXIN
    }

    public static String getShareText(SharePlatforms platform) {
        if (cachedShareText == null) {
            if (loadAd() != null) {
                cachedShareText = loadAd().shareText;
                if (cachedShareText == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        // Only SINA, QZONE, RENREN and TENCENT map to a text; WEIXIN or a null platform gives
        // null.
        if (platform == SharePlatforms.SINA)
            return cachedShareText.sinaText;
        else if (platform == SharePlatforms.QZONE)
            return cachedShareText.qzoneText;
        else if (platform == SharePlatforms.RENREN)
            return cachedShareText.renrenText;
        else if (platform == SharePlatforms.TENCENT)
            return cachedShareText.tencentText;
        return null;
    }
}
