/*
 * Holds one advertisement's display, link, download, weighting and sharing data. It is serialized
 * whole to a file and read back by ObjectFileLoader for AdController. Two ads are equal when their
 * ids match, and getWeight switches between two weights once the ad has been shown.
 */
package com.renvozo.ad;

import android.content.Intent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Ad implements Serializable{
    /**
     * Must stay unchanged for Ad objects already written to disk to deserialize.
     */
    private static final long serialVersionUID = -3819535331872102020L;
    public int id;
    //类型，2为活动
    public int type;
    public boolean isArea;
    public ArrayList<Object> materialInfoList;
    //角标上文字
    public String boxtext;
    //当前广告展示的下载图片的url地址
    public String imgUrl;
    //点击广告之后跳转的内嵌页，提供url地址
    public String linkUrl ;
    //程序内部所需要用到的广告展示的资源id
    public int imgResourceId;
    public Intent intent;
    /**
     * Defaults to 1 for ads built with the no-argument constructor; the other constructors set it.
     */
    public int action = 1;
    //下载地址
    public String apkurl;
    //广告展示的权重值
    public int weight;
    /**
     * Weight used once the ad has been shown; see getWeight.
     */
    public int weightClicked;
    //本地过程量
    public boolean hasShown;
    //进入当前广告的方式
    public AdSpace adSpace = AdSpace.SIXTH;
    //广告包名 （或者是链接名）
    public String packageName;
    //广告的标题
    public String title;
    //版本名称
    public String version;
    //版本code
    public int versionCode;
    //下载后存放的地址
    public String savePath;
    public String block_click;
    public String block_show;
    public String ad_click;
    public int clickNum;
    public ShareText shareText;

    public Ad(int action, Intent intent, int imgResourceId) {
        this.action = action;
        this.intent = intent;
        this.imgResourceId = imgResourceId;
    }

    public Ad(int action, String linkUrl, int imgResourceId) {
        this.action = action;
        this.linkUrl = linkUrl;
        this.imgResourceId = imgResourceId;
    }

    public Ad() {

    }
    /**
     * Compares only id: two ads with id 7 but different titles are equal, and any non-Ad argument
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Ad) {
            return this.id == ((Ad) o).id;
        }
        return false;
    }

    public enum AdSpace {
        SIXTH, GOUWU, SECOND, SECOND_KOUDAI, SECOND_MEIPAI, SECOND_MEIYAN;
        public boolean isSixth() {
            return this == SIXTH;
        }
        public boolean isGouwu() {
            return this == GOUWU;
        }
    }
    public String getShareBtnText() {
        if (shareBtnText != null) {
        }
        return null;
    }
    public String shareBtnText;
    /**
     * With weight 10 and weightClicked 3, this returns 10 before hasShown is set and 3 after.
     */
    public int getWeight() {
        return hasShown ? weightClicked : weight;
    }
    public int getWeight(boolean clicked) {
        return clicked ? weightClicked : weight;
    }
    public String getSharePlatform() {
        return null;
    }
    public boolean isActivityType() {
        return type == 2;
    }
    /**
     * Lists every field declared in Ad as name=value pairs, including the static serialVersionUID;
     * any reflection failure is printed and null is returned.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            Class<?> clz = getClass();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                sb.append(field.getName() + "=" + field.get(this) + "  ");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }  
}
