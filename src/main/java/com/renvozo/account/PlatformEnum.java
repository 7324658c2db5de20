/*
 * Names five third-party platforms, each with the key MTUser reads from external_platforms.
 */
package com.renvozo.account;

public enum PlatformEnum {
    QQ("qq"), WEIBO("weibo"), WEIXIN("weixin"), FACEBOOK("facebook"), TWITTER("twitter");

    public String key;

    private PlatformEnum(String key) {
        this.key = key;
    }
}
