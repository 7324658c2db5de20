/*
 * Wraps the account server's HTTP endpoints in a lazily created singleton that builds a parameter
 * map for each call, sends it through HttpManager and turns the reply into one string result. The
 * two request methods, connectPlatform and bindExternalPlatform, call initClient and initHelper
 * first, because parseUserResponse and parseUpdateResponse read the client and helper fields those
 * set. A reply is checked in a fixed order: HTTP status, then the JSON parse result, then the
 * error_code and error keys. A clean reply yields "success" or a URL, and anything else yields a
 * localized message looked up through the static resources the constructor stores. Request tokens
 * are an id, '#' and the transformed key, encoded by encrypt.
 */
package com.renvozo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.secret.MtSecret;
import com.mt.util.net.net.HttpManager;
import com.mt.util.net.net.JsonParser;
import com.mt.util.net.net.NetResponse;
import com.nine.pic.R;

import java.util.HashMap;
import java.util.Map;

/**
 * No method in this class reads the public int code fields. The text shown for a failure comes
 * from getErrorMessage and getRequestErrorMessage instead.
 */
public class AccountManager {
    /**
     * This is static so the static getErrorMessage can use it, and only the constructor sets it.
     * getInstance must therefore have run before getErrorMessage or getRequestErrorMessage is
     * called; otherwise the lookup dereferences null.
     */
    private static Resources resources;
    /**
     * 日志 tag
     */
    private String TAG = "account";
    /**
     * 操作成功
     */
    public final int successCode = 1;
    /**
     * 请求类型 1:普通请求
     */
    public final int typeOne = 1;
    /**
     * 生成的token 为空
     */
    public final int tokenNullCode = -10;
    /**
     * 文件路径为空
     */
    public final int filePathNullCode = -11;
    /**
     * rawData 为空
     */
    public final int rawDataNullCode = -12;// 无原数据
    /**
     * 文件不存在
     */
    public final int fileNotExistCode = -13;// 上传文件不存在
    /**
     * 返回的User 为空
     */
    public final int userNullCode = -100;
    /**
     * 返回的字符串为空
     */
    public final int responseNullCode = -100;
    /**
     * 第三方平台的token 为空
     */
    public final int platformTokenNullCode = -101;
    /**
     * 注册失败
     */
    public final int registerFailedCode = -102;
    /**
     * boolean 判断出错
     */
    public final int booleanErrorCode = -103;
    /**
     * 登录的用户id为空
     */
    public final int loginIdNullCode = -104; // 登录的用户id为空
    /**
     * 取消登录
     */
    public final int loginCancelCode = -105;
    /**
     * 参数错误
     */
    public final int paramErrorCode = -110;
    /**
     * 用户信息显示接口
     */
    String showUserUrl = "http://api.account.example/users/show.json";
    /**
     * 用户注册接口
     */
    String registerUrl = "http://api.account.example/users/register.json";
    /**
     * 用户登陆接口
     */
    String loginUrl = "http://api.account.example/users/login.json";
    /**
     * 用户信息修改接口
     */
    String updateUrl = "http://api.account.example/users/update.json";
    /**
     * 头像修改接口
     */
    String updateAvatarUrl = "http://api.account.example/users/update_avatar.json";
    /**
     * 上传头像到服务器接口
     */
    String uploadAvatarUrl = "http://api.account.example/users/upload_url_avatar.json";
    /**
     * 获取城市码接口
     */
    String cityCodeUrl = "http://api.account.example/location/citycode.json";
    /**
     * 忘记密码接口
     */
    String forgotPasswordUrl = "http://api.account.example/users/forgot_password.json";
    /**
     * 用户注销接口
     */
    String logoutUrl = "http://api.account.example/users/logout.json";

    /**
     * 第三方平台登录登录接口
     */
    String connectUrl = "http://api.account.example/users/connect.json";

    /**
     * 第三方平台绑定接口
     */
    String bindExternalPlatformUrl = "http://api.account.example/users/bind_external_platform.json";

    /**
     * 第三方平台解绑接口
     */
    String unbindExternalPlatformUrl = "https://api.account.example/users/unbind_external_platform.json";

    public static String fromMaterial = "from_material";

    /**
     * 当前 account 对象
     */
    public MTUser user = new MTUser();
    /**
     * 请求失败的提示
     */
    public String requestFailedMessage;

    String emptyString = "";
    /**
     * 当前加密后的 token
     */
    private String encryptedToken;
    /**
     * 单例模式对象
     */
    volatile static AccountManager instance = null;
    /**
     * 网络请求客户端
     */
    private HttpManager client;
    /**
     * 用来进行网络请求返回数据的解析
     */
    private JsonParser helper;
    /**
     * 来源参数
     */
    String source = "YOUR_SOURCE_ID";

    /**
     * 密钥
     */
    String encryptKey = "YOUR_ENCRYPT_KEY";

    /**
     * Runs once, from getInstance. It keeps the Resources statically, loads requestFailedMessage,
     * and replaces encryptKey with the MtSecret.encodeVs result, so every later token uses the
     * transformed key, not the field's initial text.
     */
    private AccountManager(Context context) {
        resources = context.getResources();
        requestFailedMessage = resources.getString(R.string.requestFailed);
        encryptKey = MtSecret.encodeVs(encryptKey, false);
    }

    public static AccountManager getInstance(Context context) {
        // Double-checked locking. The volatile field lets this unsynchronized check see a fully
        // built object, and the second check inside the lock stops two threads that both saw null
        // from each building an instance. Only the first caller's Context is ever used; later
        // Context arguments are ignored.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 返回当前手机的语言环境 目前的语言枚举参考{@link com.renvozo.library.util.language.LanguageUtil}
     */
    public static String getLanguage() {
        // Maps LanguageUtil's type code to the lang value sent with requests. Any code other than
        // 2 to 5, including 0, gives zh-Hans, the same as 1.
        String lang;
        switch (com.renvozo.library.util.language.LanguageUtil.getLanguageType()) {
        case 1:
            lang = "zh-Hans";
            break;
        case 2:
            lang = "zh-Hant";
            break;
        case 3:
            lang = "en";
            break;
        case 4:
            lang = "ko";
            break;
        case 5:
            lang = "ja";
            break;
        default:
            lang = "zh-Hans";
        }
        return lang;
    }

    /**
     * 根据错误码返回相应的错误消息，这里的错误消息不一定是真实的服务器返回的错误消息
     */
    public static String getErrorMessage(int errorCode) {
        // Client-side codes (0, 10000, 10001, -111 to -113) and server codes share this one
        // switch. Several server codes give the same text; for example 50002, 50003 and 50021 all
        // give account_wrongName. Any unlisted code gives unkwonError, so the result is never
        // empty once resources is set.
        String errorMessage = "";
        switch (errorCode) {
        // -------------客户端自定义的错误码-----//
        case 0:
            errorMessage = resources.getString(R.string.account_objectNull);
            break;
        case 10000:
            errorMessage = resources.getString(R.string.account_nullPoint);
            break;
        case 10001:
            errorMessage = resources.getString(R.string.unkwonError);
            break;
        case -111:
            errorMessage = resources.getString(R.string.account_register_name_null);
            break;
        case -112:
            errorMessage = resources.getString(R.string.account_register_account_null);
            break;
        case -113:
            errorMessage = resources.getString(R.string.account_register_password_null);
            break;
        // ------------------- 服务器错误码--------// //
        case 10002:
            errorMessage = resources.getString(R.string.account_register_name_null);
            break;
        case 20001:
            errorMessage = resources.getString(R.string.account_unauthorizedUser);
            break;
        case 40001:// 上传头像错误
            errorMessage = resources.getString(R.string.account_error_upload_avatar);
            break;
        case 40002:// 上传头像格式错误
            errorMessage = resources.getString(R.string.account_error_upload_avatar_format);
            break;
        case 50000:
            errorMessage = resources.getString(R.string.account_badToken);
            break;
        case 50001:
            errorMessage = resources.getString(R.string.account_unlogin);
            break;
        case 50002:
            errorMessage = resources.getString(R.string.account_wrongName);
            break;
        case 50003:
            errorMessage = resources.getString(R.string.account_wrongName);
            break;
        case 50004:
            errorMessage = resources.getString(R.string.account_registeredName);
            break;
        case 50005:
            errorMessage = resources.getString(R.string.account_registeredName);
            break;
        case 50006:
            errorMessage = resources.getString(R.string.account_registerFailed);
            break;
        case 50008:
            errorMessage = resources.getString(R.string.account_unkwonClient);
            break;
        case 50010:
            errorMessage = resources.getString(R.string.account_blankNameOrPwd);
            break;
        case 50011:
            errorMessage = resources.getString(R.string.account_nameOverlong);
            break;
        case 50012:
            errorMessage = resources.getString(R.string.account_blankNameOrPwd);
            break;
        case 50013:
            errorMessage = resources.getString(R.string.account_pwdOvershord);
            break;
        case 50014:
            errorMessage = resources.getString(R.string.account_pwdOverlong);
            break;
        case 50015:
            errorMessage = resources.getString(R.string.account_wrongNameOrPwd);
            break;
        case 50016:
            errorMessage = resources.getString(R.string.account_nonactivatedUser);
            break;
        case 50017:
            errorMessage = resources.getString(R.string.account_unregister);
            break;
        case 50018:
            errorMessage = resources.getString(R.string.account_illegalUser);
            break;
        case 50019:
            errorMessage = resources.getString(R.string.account_accountAbnormal);
            break;
        case 50021:
            errorMessage = resources.getString(R.string.account_wrongName);
            break;
        case 50022:
            errorMessage = resources.getString(R.string.account_blankGender);
            break;
        case 50023:
            errorMessage = resources.getString(R.string.account_blankBirthday);
            break;
        case 50024:
            errorMessage = resources.getString(R.string.account_blankCity);
            break;
        case 50025:
            errorMessage = resources.getString(R.string.account_updateInfoFailed);
            break;
        case 50026:
            errorMessage = resources.getString(R.string.account_existNickname);
            break;
        case 50027:
            errorMessage = resources.getString(R.string.account_nicknameLengthIllegal);
            break;
        case 50028:
            errorMessage = resources.getString(R.string.account_nicknameIllegal);// 昵称不合法
            break;
        case 50031:
            errorMessage = resources.getString(R.string.account_blankNameOrPwd);
            break;
        case 50032:
            errorMessage = resources.getString(R.string.account_unregister);
            break;
        case 50033:
            errorMessage = resources.getString(R.string.account_sendEmailFailed);
            break;
        case 50034:
            errorMessage = resources.getString(R.string.account_pwdRuleError);
            break;
        default:
            errorMessage = resources.getString(R.string.unkwonError);
            break;
        }
        return errorMessage;
    }

    /**
     * 对token 进行加密
     * 
     * @return 加密后的 token
     */
    private String encrypt(String decryptedToken) {
        // The result is also kept in encryptedToken, so that field holds the token most recently
        // built here. The second argument to MtSecret.encodeWithKey is passed as null.
        encryptedToken = MtSecret.encodeWithKey(decryptedToken, null);
        return encryptedToken;
    }

    /**
     * 获取本地保存的用户 id，方便成功进行其他操作
     * 
     * @param context
     *            上下文环境
     * @return id
     */
    public static String getSavedUserId(Context context) {
        // Opens the same private "account" file that MTUser.getSP uses, so this returns the id
        // written by MTUser's save methods. It returns null if no id was saved or after
        // MTUser.clear emptied the file.
        SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        return sp.getString("id", null);
    }

    /**
     * 把请求结果转换为 user 对象
     */
    public String parseUserResponse(MTUser mtUser, NetResponse data) {
        String response;
        // Reads client and helper, so initClient and initHelper must have run first. There are
        // four possible results: "success" after mtUser is refilled, a message for a server error
        // code, requestFailedMessage when the body does not parse, or a transport message for a
        // non-OK status.
        if (data.getStatusCode() == client.OK_CODE) {
            Map<String, Object> map = new HashMap<String, Object>();
            Log.d("dev", "response():" + data.getRawData());
            // parseJson fills map from the raw body and returns "success" when parsing worked. Any
            // other return value falls through to requestFailedMessage.
            String read = helper.parseJson(map, data.getRawData());
            if ("success".equals(read) && map != null) {
                if (hasErrorCode(map)) {// 有错误码，返回错误信息
                    try {
                        // For example, error_code "50015" parses to 50015 and gives
                        // account_wrongNameOrPwd. A non-numeric code throws NumberFormatException
                        // and a non-String code throws ClassCastException; either way the server's
                        // own error text is returned instead.
                        response = getErrorMessage(Integer.parseInt((String) map.get("error_code")));
                    } catch (Exception e) {
                        Debug.logException(e);
                        response = (String) map.get("error");
                    }
                    // 没有错误码，返回成功信息
                } else {
                    // Every field is reset first so that values this reply lacks do not carry over
                    // from an earlier user. loadInfo(JSONObject) then fills the fields from
                    // data.getJson().
                    mtUser.resetParam();
                    mtUser.loadInfo(data.getJson());
                    response = "success";
                }
            } else {
                response = requestFailedMessage;
            }
        } else {
            // The message depends on the error type and code carried by the response.
            response = getRequestErrorMessage(data.error, data.errorCode);
        }
        return response;
    }

    /**
     * 根据头像 url 把图片下载到指定路径下
     * 
     * @param path
     *            图片的本地文件夹路径
     * @param imageName
     *            图片名
     * @return 图片的本地路径，失败时为 null
     */
    public String downloadAvatar(MTUser user, String path, String imageName) {
        String avatarLocalPath = null;
        // No download is attempted when user is null or has no avatar URL, and the result is then
        // null.
        if (user != null && !TextUtils.isEmpty(user.avatar)) {
            // 根据 url 下载指定路径下的图片
            initClient();
            // The download needs only the client, so initHelper is not called here.
            NetResponse download = client.download(user.avatar, path, imageName, null, null, null, null);
            if (download.success) {
                // path and imageName are joined with no separator, so path must end with one: path
                // "/a/b/" and imageName "c.jpg" give "/a/b/c.jpg". When the download fails, the
                // result stays null.
                avatarLocalPath = path + imageName;
            }
        }

        return avatarLocalPath;
    }

    /**
     * 用户连接第三方平台
     */
    public String connectPlatform(MTUser mtUser, String uid, String platform, String locale) {
        String message;
        // Any exception while building, sending or parsing ends as requestFailedMessage, so the
        // caller always gets a string back.
        try {
            initClient();
            initHelper();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("source", source);
            // The token is uid, then '#', then the transformed encryptKey, encoded by encrypt. For
            // example, uid "42" gives "42#" followed by the key before encoding.
            map.put("token", encrypt(uid + '#' + encryptKey));
            map.put("platform", platform);
            map.put("external_uid", uid);
            map.put("external_user_name", mtUser.name);
            map.put("with_connected_platforms", 1);
            // gender is sent as an int only when it parses. The default "" or any non-numeric
            // value throws, is logged, and leaves the gender key out of the request.
            try {
                map.put("gender", Integer.parseInt(mtUser.gender));
            } catch (NumberFormatException e) {
                Debug.logException(e);
                // 这里不做任何处理，gender 是不传给服务器的。
            }
            map.put("lang", getLanguage());
            // Empty location and avatar values are left out of the request rather than sent as
            // empty strings.
            if (!TextUtils.isEmpty(mtUser.province)) {
                map.put("province", mtUser.province);
            }
            if (!TextUtils.isEmpty(mtUser.city)) {
                map.put("city", mtUser.city);
            }
            if (!TextUtils.isEmpty(mtUser.country)) {
                map.put("country", mtUser.country);
            }
            if (!TextUtils.isEmpty(mtUser.avatar)) {
                map.put("external_avatar", mtUser.avatar);
            }
            // 日志中不输出 token
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("token");
            Debug.log("dev", "map:" + logMap);
            NetResponse data = client.request(connectUrl, map);
            // On a clean reply mtUser is reset and refilled in place, so the caller's object
            // changes even when some fields are absent from the reply.
            message = parseUserResponse(mtUser, data);
        } catch (Exception e) {
            Debug.logException(e);
            message = requestFailedMessage;
        }
        return message;
    }

    /**
     * 第三方平台绑定
     * 
     * @param authInfo
     *            第三方平台的授权信息
     * @param lang
     *            语言
     * @return 请求结果
     */
    public String bindExternalPlatform(ExternalAuthInfo authInfo, String lang) {
        String response = null;
        // This uses the same token scheme as connectPlatform but builds it from authInfo.account.
        // The reply goes through parseUpdateResponse rather than parseUserResponse, so no MTUser
        // is updated.
        try {
            initClient();
            initHelper();

            NetResponse data = null;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lang", lang);
            map.put("source", source);
            map.put("token", encrypt(authInfo.account + '#' + encryptKey));
            map.put("platform", authInfo.platform);
            map.put("external_uid", authInfo.externalUid);
            map.put("external_user_name", authInfo.externalUserName);
            map.put("external_token", authInfo.externalToken);
            map.put("lang", getLanguage());
            data = client.request(bindExternalPlatformUrl, map);
            response = parseUpdateResponse(data);
        } catch (Exception e) {
            Debug.logException(e);
            response = requestFailedMessage;
        }
        return response;
    }

    public String parseUpdateResponse(NetResponse data) {
        String response;
        // The raw body is logged before the status check, so it is logged for failed replies as
        // well.
        Log.d(TAG, "dev~:" + data.getRawData());
        // Reads client and helper, so initClient and initHelper must have run first.
        if (data.getStatusCode() == client.OK_CODE) {
            Map<String, Object> map = new HashMap<String, Object>();
            String rawData = data.getRawData();
            String read = helper.parseJson(map, rawData);
            Debug.log(TAG, "updateUserInfo readJSONResult=" + read + " materialMap=" + map);

            if ("success".equals(read) && map != null) {
                if (hasErrorCode(map)) {
                    try {
                        // Same fallback as parseUserResponse: an unparsable or non-String
                        // error_code returns the server's error text.
                        response = getErrorMessage(Integer.parseInt(((String) map.get("error_code"))));
                    } catch (Exception e) {
                        Debug.logException(e);
                        response = (String) map.get("error");
                    }
                } else {
                    // An error-free reply returns its url value when that value is present and
                    // non-empty; otherwise the result is "success".
                    response = (String) map.get("url");
                    if (response == null || response.equalsIgnoreCase("")) {
                        response = "success";
                    }
                }
            } else {
                response = requestFailedMessage;
            }
        } else {
            response = getRequestErrorMessage(data.error, data.errorCode);
        }
        return response;
    }

    /**
     * 根据错误码和错误类型返回对应的错误消息
     * 
     * @param errorType
     *            错误类型
     * @param errorCode
     *            错误码
     * @return 错误消息
     */
    protected String getRequestErrorMessage(String errorType, int errorCode) {
        // The default text is the bad-request string followed by the code; for example, code 404
        // gives that string with "404" appended. Matching one of the four HttpManager error types
        // replaces the default with a specific message.
        String message = resources.getString(R.string.account_badRequestErrorCode) + errorCode;
        if (HttpManager.ERROR_STATUS.equals(errorType)) {
            message = resources.getString(R.string.share_requestFailed);
        } else if (HttpManager.ERROR_NET.equals(errorType)) {
            message = resources.getString(R.string.share_connectFailed);
        } else if (HttpManager.ERROR_PIC_NOT_FOUND.equals(errorType)) {
            message = resources.getString(R.string.share_picNotFound);
        } else if (HttpManager.ERROR_SERVER.equals(errorType)) {
            message = resources.getString(R.string.share_serverNoresponse);
        }
        return message;
    }

    /**
     * 是否服务器返回错误信息，服务器错误信息的标志字段有 error_code 和 error
     */
    boolean hasErrorCode(Map<String, Object> map) {
        // Both keys must be present. A reply carrying only error, or only error_code, is treated
        // as error-free.
        return map.containsKey("error_code") && map.containsKey("error");
    }

    /**
     * 初始化网络请求客户端
     */
    void initClient() {
        // Fetches HttpManager.getInstance() again on every call, unlike initHelper, which creates
        // its parser once.
        client = HttpManager.getInstance();
    }

    /**
     * 初始化 json 解析类
     */
    void initHelper() {
        // The parser is created on first use and reused by all later requests on the singleton.
        if (helper == null) {
            helper = new JsonParser();
        }
    }
}
