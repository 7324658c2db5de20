/*
 * Empty final class that declares no members and cannot be subclassed.
 */
package com.renvozo.libmtsns.Weixin;

public final class WeixinUtil {
}
