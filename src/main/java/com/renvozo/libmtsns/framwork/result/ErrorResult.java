/*
 * Pairs a result code with the text shown to the user for it.
 */
package com.renvozo.libmtsns.framwork.result;

import android.content.Context;

import com.nine.pic.R;

/**
 * 操作结果：结果码与提示
 */
public class ErrorResult {

	private int code;
	private String msg;

	public ErrorResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * 0 成功，-1001 处理中，-1002 需重新登录，-1006 失败，-1008 取消
	 */
	public static ErrorResult fromCode(Context context, int code) {
		int text;
		switch (code) {
		case 0:
			text = R.string.share_success;
			break;
		case -1001:
			text = R.string.share_processing;
			break;
		case -1002:
			text = R.string.login_again;
			break;
		case -1008:
			text = R.string.share_cancel;
			break;
		// Any other code, including -1006, gets the generic unknown-error text, so
		// fromCode(context, -1006) keeps code -1006 with the share_error_unknow text.
		default:
			text = R.string.share_error_unknow;
			break;
		}
		return new ErrorResult(code, context.getString(text));
	}
}
