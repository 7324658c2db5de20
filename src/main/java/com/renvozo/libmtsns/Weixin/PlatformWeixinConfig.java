package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.PlatformConfig;

/**
 * 微信平台配置（appKey 为微信的 AppID），与 PlatformWeixin 同包
 */
public class PlatformWeixinConfig extends PlatformConfig {
}
