/*
 * Three picture quality levels, each paired with a fixed integer that getInt returns.
 */
package com.renvozo.mtxx.setting;

public enum PicQualityEnum {
	Small(0),
	Normal(1),
	HD(2);
	
	int qualityInt;
	PicQualityEnum(int q) {
		qualityInt = q;
	}
	public int getInt() {
		return qualityInt;
	}
}
