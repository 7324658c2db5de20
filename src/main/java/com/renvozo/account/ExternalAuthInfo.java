package com.renvozo.account;

public class ExternalAuthInfo {
    /**
     * 用户 ID
     */
    public String account;
    /**
     * 第三方平台的用户 ID
     */
    public String externalUid;
    /**
     * 第三方平台
     */
    public String platform;
    /**
     * 第三方平台的用户昵称
     */
    public String externalUserName;
    /**
     * 第三方平台的登录 token
     */
    public String externalToken;
}
