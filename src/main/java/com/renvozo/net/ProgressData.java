/*
 * Holds one transfer's progress as a current count, a total and a DownloadState, which starts as
 * UNSTART until the constructor sets it. It also keeps two free slots, extra and tag, for caller
 * data. toString builds a text dump of the fields by reflection.
 */
package com.renvozo.net;

import java.lang.reflect.Field;

public class ProgressData {

	public enum DownloadState {
		FAILURE, 
		SUCCESS, 
		UNSTART,
		TRANSFERRING,
		START,
		INTERRUPT,
		CANCEL
	}
	
	public long current;
	public long total;
	public DownloadState state = DownloadState.UNSTART;
	
	/** 额外的信息*/
	public Object extra = null;
	public Object tag = null;
	
	public ProgressData(long current, long total, DownloadState state) {
		this.current = current;
		this.total = total;
		this.state = state;
	}
	
	public void setExtra(Object extra) {
		this.extra = extra;
	}

	/**
	 * 获得对象的属性字符串
	 */
	@Override
	public String toString() {
		String toString = null;
		try {
			// getClass gives the runtime class, so a subclass lists only the fields it declares
			// itself. Each name=value pair is followed by two spaces.
			Field[] fields = this.getClass().getDeclaredFields();
			StringBuilder builder = new StringBuilder();
			for(Field field : fields) {
				builder.append(field.getName() + "=" + field.get(this) + "  ");
			}
			toString = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if reading any field throws.
		return toString;
	}
}
