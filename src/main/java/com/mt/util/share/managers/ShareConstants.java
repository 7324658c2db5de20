/*
 * Holds the shared success status string inherited by SinaWeiboManager; the field is not final.
 */
package com.mt.util.share.managers;

public class ShareConstants {
	public static String successStatus = "success";
}
