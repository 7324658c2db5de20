/*
 * Holds one account's profile and linked third-party accounts in memory, fills them from a server
 * JSON reply or a preferences map, and writes them to the private "account" preferences file.
 * Several methods use reflection over the fields declared on the runtime class, so a field's name
 * doubles as its preferences key and as the key loadInfo(Map) expects. saveAllInfo2SP writes every
 * non-null field under its name, and getAllInfo4SP reads them back the same way. The narrower save
 * methods write fixed subsets under those same names. Adding, renaming or reordering fields
 * therefore changes the stored keys and the index pairing that clone and equals rely on.
 */
package com.renvozo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.share.managers.BaseUser;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.json.JSONObject;

public class MTUser implements Serializable {
    public String id;
    public String name = "";
    public String account;
    public String password;
    public String accountTel;
    public String accountEmail;
    public String avatar;
    public String avatarLocalPath;
    public String birthday = "";
    public String gender = "";
    public String province = "";
    public String city = "";
    public String country = "";
    /**
     * These numeric ids are filled from country_id, province_id and city_id. loadInfo(JSONObject)
     * does not set the province, city and country name fields above.
     */
    public int countryCode;
    public int provinceCode;
    public int cityCode;
    public String address;
    public String created_at;
    /**
     * Only loadInfo(JSONObject) sets this, from is_auto_created; resetParam does not change it.
     */
    public boolean isNewCreated;
    public String weixinId;
    /**
     * The private key constants are non-final fields, so the reflection in loadInfo(Map),
     * saveAllInfo2SP, toString, clone and equals visits them too. Each holds the same text as the
     * field it names; for example, WEIXIN_ID holds "weixinId", so the per-platform save methods
     * write under the field's own name.
     */
    private String WEIXIN_ID = "weixinId";
    public String weixinName;
    private String WEIXIN_NAME = "weixinName";
    public String weiboId;
    private String WEIBO_ID = "weiboId";
    public String weiboName;
    private String WEIBO_NAME = "weiboName";
    public String qqId;
    private String QQ_ID = "qqId";
    public String qqName;
    private String QQ_NAME = "qqName";
    public boolean isQQVip;
    private String QQ_VIP = "isQQVip";
    public String facebookId;
    private String FACEBOOK_ID = "facebookId";
    public String facebookName;
    private String FACEBOOK_NAME = "facebookName";
    public String twitterId;
    private String TWITTER_ID = "twitterId";
    public String twitterName;
    private String TWITTER_NAME = "twitterName";
    /**
     * Also serves as the preferences file name in getSP. This is the same file
     * AccountManager.getSavedUserId reads.
     */
    protected String TAG = "account";

    public MTUser() {
    }

    public MTUser(String account, String password) {
        this.account = account;
        this.password = password;
    }

    /**
     * 清空内存参数和本地保存的参数
     */
    public void clear(Context context) {
        // Memory is reset first, then the whole preferences file is emptied; commit writes
        // synchronously.
        resetParam();
        getSP(context).edit().clear().commit();
    }

    /**
     * 获取 SP
     */
    public SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * 获取绑定的第三方平台的帐号信息
     */
    public void getBindInfo4SP(Context context) {
        // A missing key gives null. A stored value of another type throws ClassCastException,
        // which is logged, and the fields after it keep their old values.
        try {
            Map<String, ?> map = getSP(context).getAll();
            weiboId = (String) map.get(WEIBO_ID);
            weiboName = (String) map.get(WEIBO_NAME);
            qqId = (String) map.get(QQ_ID);
            qqName = (String) map.get(QQ_NAME);
            weixinId = (String) map.get(WEIXIN_ID);
            weixinName = (String) map.get(WEIXIN_NAME);
            facebookId = (String) map.get(FACEBOOK_ID);
            facebookName = (String) map.get(FACEBOOK_NAME);
            twitterId = (String) map.get(TWITTER_ID);
            twitterName = (String) map.get(TWITTER_NAME);
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 从 map 里读取数据
     */
    public int loadInfo(Map<String, Object> map) {
        // 重置帐号
        account = "";

        // These are blanked first, so they end up "" unless the map supplies them.
        accountTel = "";
        accountEmail = "";
        // Only fields declared on the runtime class are visited, and a key matches a field only by
        // exact name; for example, the key is "cityCode", not the server's "city_id".
        for (Field f : this.getClass().getDeclaredFields()) {
            if (Modifier.isFinal(f.getModifiers())) {
                continue;
            } else if (!map.containsKey(f.getName())) {
                // 如果map 中没有这个参数就跳过
                continue;
            } else if (map.get(f.getName()) == null) {
                // Null values are skipped, so the existing field value is kept.
                continue;
            }
            try {
                // A value of the wrong type, such as a String for an int field, throws
                // IllegalArgumentException. That is logged, the field stays as it was, and the
                // loop moves on.
                f.set(this, map.get(f.getName()));
            } catch (IllegalArgumentException e) {
                Debug.logException(e);
            } catch (IllegalAccessException e) {
                Debug.logException(e);
            }
        }
        return 1;
    }

    public int loadInfo(JSONObject json) {
        // optString and optInt do not throw for a missing key: a missing string becomes "" and a
        // missing number becomes 0. Each of these fields is therefore overwritten on every call.
        id = json.optString("id");
        name = json.optString("name");
        countryCode = json.optInt("country_id");
        provinceCode = json.optInt("province_id");
        cityCode = json.optInt("city_id");
        birthday = json.optString("birthday");
        gender = json.optString("gender");
        avatar = json.optString("avatar");
        accountEmail = json.optString("email");
        accountTel = json.optString("phone");
        account = json.optString("account");
        created_at = json.optString("created_at");
        // An absent key gives false. A present key gives its boolean value, or true when the value
        // is not a boolean.
        if (json.has("is_auto_created")) {
            isNewCreated = json.optBoolean("is_auto_created", true);
        } else {
            isNewCreated = false;
        }

        // A platform's id and name are overwritten only when that platform appears as an object
        // inside external_platforms. Other platforms keep their current values, which
        // parseUserResponse has already set to null through resetParam.
        if (json.has("external_platforms")) {
            JSONObject externalPlatforms = json.optJSONObject("external_platforms");
            if (externalPlatforms != null) {
                if (externalPlatforms.has(PlatformEnum.WEIBO.key)) {
                    JSONObject weibo = externalPlatforms.optJSONObject(PlatformEnum.WEIBO.key);
                    if (weibo != null) {
                        weiboId = weibo.optString("id");
                        weiboName = weibo.optString("screen_name");
                    }
                }

                if (externalPlatforms.has(PlatformEnum.QQ.key)) {
                    JSONObject qq = externalPlatforms.optJSONObject(PlatformEnum.QQ.key);
                    if (qq != null) {
                        qqId = qq.optString("id");
                        qqName = qq.optString("screen_name");
                    }
                }

                if (externalPlatforms.has(PlatformEnum.WEIXIN.key)) {
                    JSONObject weixin = externalPlatforms.optJSONObject(PlatformEnum.WEIXIN.key);
                    if (weixin != null) {
                        weixinId = weixin.optString("id");
                        weixinName = weixin.optString("screen_name");
                    }
                }

                if (externalPlatforms.has(PlatformEnum.FACEBOOK.key)) {
                    JSONObject facebook = externalPlatforms.optJSONObject(PlatformEnum.FACEBOOK.key);
                    if (facebook != null) {
                        facebookId = facebook.optString("id");
                        facebookName = facebook.optString("screen_name");
                    }
                }

                if (externalPlatforms.has(PlatformEnum.TWITTER.key)) {
                    JSONObject twitter = externalPlatforms.optJSONObject(PlatformEnum.TWITTER.key);
                    if (twitter != null) {
                        twitterId = twitter.optString("id");
                        twitterName = twitter.optString("screen_name");
                    }
                }
            }
        }
        return 1;
    }

    /**
     * 重设用户的参数为缺省值
     */
    public void resetParam() {
        // Most strings become "", but the platform ids and names and avatarLocalPath become null,
        // and the numeric codes become 0. isNewCreated is not changed here.
        id = "";
        account = "";

        accountTel = "";
        accountEmail = "";
        name = "";
        password = "";
        avatar = "";
        birthday = "";
        gender = "";
        province = "";
        city = "";
        countryCode = 0;
        provinceCode = 0;
        cityCode = 0;
        address = "";
        created_at = "";
        weiboId = null;
        weiboName = null;
        qqId = null;
        qqName = null;
        isQQVip = false;
        weixinId = null;
        weixinName = null;
        facebookId = null;
        facebookName = null;
        twitterId = null;
        twitterName = null;
        avatarLocalPath = null;
        country = "";
    }

    /**
     * 保存用户的常用信息 id account name gender birthday city avatar avatarLocalPath
     *
     * @param context
     *            上下文
     */
    public void saveUsedInfo2SP(Context context) {
        try {
            Editor editor = getSP(context).edit();
            // Writes only these eight keys, under their field names. putString with null removes
            // the key, so a null avatarLocalPath clears any stored one.
            editor.putString("id", id);
            editor.putString("account", account);
            editor.putString("name", name);
            editor.putString("gender", gender);
            editor.putString("birthday", birthday);
            editor.putString("city", city);
            editor.putString("avatar", avatar);
            editor.putString("avatarLocalPath", avatarLocalPath);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 保存用户的全部信息
     *
     * @param context
     *            上下文
     * @return -1: id 为空，否则 1
     */
    public int saveAllInfo2SP(Context context) {
        try {
            Editor editor = getSP(context).edit();
            // Returns -1 before anything is cleared, so stored data is kept when id is null or
            // empty.
            if (id == null || id.equalsIgnoreCase("")) {
                return -1;
            }
            // The editor's clear takes effect before the puts below when committed, so keys for
            // fields that are now null disappear from the file.
            editor.clear();
            for (Field f : this.getClass().getDeclaredFields()) {
                // Only password is masked in this log line.
                Debug.log(TAG, f.getName() + " = " + ("password".equals(f.getName()) ? "***" : f.get(this)));
                // null fails instanceof, so null fields are skipped. int and boolean fields come
                // back from Field.get boxed as Integer and Boolean and are saved with those types.
                if (f.get(this) instanceof String && f.get(this) != null) {
                    editor.putString(f.getName(), (String) f.get(this));
                } else if (f.get(this) instanceof Boolean && f.get(this) != null) {
                    editor.putBoolean(f.getName(), (Boolean) f.get(this));
                } else if (f.get(this) instanceof Integer && f.get(this) != null) {
                    editor.putInt(f.getName(), (Integer) f.get(this));
                }
            }
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
        // 1 is returned even when an exception was caught and nothing was committed.
        return 1;
    }

    /**
     * 保存用户的轻量级信息 id account name
     *
     * @param context
     *            上下文
     */
    public void saveMinInfo2SP(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString("id", id);
            editor.putString("account", account);
            editor.putString("name", name);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 保存头像的本地路径
     *
     * @param context
     *            上下文
     * @return -1: id 为空，否则 1
     */
    public int saveAvatarLocalPath2SP(Context context) {
        try {
            Editor editor = getSP(context).edit();
            // Same rule as saveAllInfo2SP: with no id, nothing is written and -1 is returned.
            if (id == null || id.equalsIgnoreCase("")) {
                return -1;
            }
            editor.putString("avatarLocalPath", avatarLocalPath);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
        return 1;
    }

    /**
     * 更新QQ 用户信息
     *
     * @param context
     *            上下文
     */
    public void saveQQUser(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString(QQ_ID, qqId);
            editor.putString(QQ_NAME, qqName);
            // isQQVip is stored under a key equal to its field name, so getAllInfo4SP loads it
            // back into the field.
            editor.putBoolean(QQ_VIP, isQQVip);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 更新新浪微博用户信息
     *
     * @param context
     *            上下文
     */
    public void saveWeiboUser(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString(WEIBO_ID, weiboId);
            editor.putString(WEIBO_NAME, weiboName);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 更新微信用户信息
     *
     * @param context
     *            上下文
     */
    public void saveWeixinUser(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString(WEIXIN_ID, weixinId);
            editor.putString(WEIXIN_NAME, weixinName);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 更新Facebook 用户信息
     *
     * @param context
     *            上下文
     */
    public void saveFacebookUser(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString(FACEBOOK_ID, facebookId);
            editor.putString(FACEBOOK_NAME, facebookName);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 更新Twitter 用户信息
     *
     * @param context
     *            上下文
     */
    public void saveTwitterUser(Context context) {
        try {
            Editor editor = getSP(context).edit();
            editor.putString(TWITTER_ID, twitterId);
            editor.putString(TWITTER_NAME, twitterName);
            editor.commit();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 把帐号信息拆分为手机或者邮箱
     */
    public void splitAccount() {
        // For example, "123,4@5" sets accountTel to "123" and accountEmail to "4@5". With several
        // parts of one kind, the last one wins, and a kind with no part leaves its field
        // unchanged.
        if (account == null || account.equalsIgnoreCase("")) {
            return;
        }
        String accounts[] = account.split(",");
        if (accounts != null) {
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].contains("@")) {
                    accountEmail = accounts[i];
                } else {
                    accountTel = accounts[i];
                }
            }
        }
    }

    public void getAllInfo4SP(Context context) {
        try {
            Map<String, ?> map = getSP(context).getAll();
            // The unchecked cast is needed because getAll returns Map<String, ?>. Keys are matched
            // to fields by name as in loadInfo(Map), which also blanks account, accountTel and
            // accountEmail first.
            loadInfo((Map<String, Object>) map);
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    public void getInfoFromBaseUser(BaseUser user) {
        // Overwrites these six profile fields with whatever the BaseUser holds, null included.
        name = user.name;
        avatar = user.avatar;
        gender = user.gender;
        province = user.province;
        city = user.city;
        country = user.country;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String s = null;
        try {
            for (Field f : this.getClass().getDeclaredFields()) {
                // Every declared field is printed, the key constants included; null is returned if
                // reflection throws.
                sb.append(f.getName() + "=" + f.get(this) + "  ");
            }
            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected MTUser clone() {
        MTUser copy = null;
        try {
            copy = new MTUser();
            // Fields are paired by index. This lines up for a plain MTUser because both arrays
            // come from the same class. Values are copied by reference, so the copy is shallow.
            Field copyFields[] = copy.getClass().getDeclaredFields();
            Field sourceFields[] = this.getClass().getDeclaredFields();
            for (int i = 0; i < sourceFields.length; i++) {
                if (Modifier.isFinal(sourceFields[i].getModifiers())) {
                    continue;
                }
                Object obj = sourceFields[i].get(this);
                copyFields[i].set(copy, obj);
            }
        } catch (Exception e) {
            Debug.logException(e);
            // Any reflection failure returns null rather than a partly filled copy.
            copy = null;
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        try {
            // A null o throws here and the exception is caught, so equals(null) returns false.
            if (o.getClass().getName() == this.getClass().getName()) {
                Field oFields[] = o.getClass().getDeclaredFields();
                Field thisFields[] = this.getClass().getDeclaredFields();
                for (int i = 0; i < thisFields.length; i++) {
                    Object thisField = thisFields[i].get(this);
                    Object oField = oFields[i].get(o);
                    // Null-aware per-field check: two nulls match, a single null does not, and
                    // otherwise equals decides. The first mismatch returns false.
                    if (thisField == null ? oField != null : oField == null || !thisField.equals(oField)) {
                        return eq;
                    }
                }
                eq = true;
            }
        } catch (Exception e) {
            Debug.logException(e);
        }
        return eq;
    }
}
