/*
 * Gives square picture sizes scaled from DeviceInfo.getBaseSize(): small equals the base, normal
 * is 1.5 times it rounded down, and HD is double it. A base of 641 gives 641, 961 and 1282.
 */
package com.renvozo.mtxx.config;

import com.renvozo.library.util.device.DeviceInfo;

public class PicSizeConstants {
	public static final int SMALL_WIDTH = DeviceInfo.getBaseSize();
	public static final int SMALL_HEIGHT = SMALL_WIDTH;
	
	
	public static final int NORMAL_WIDTH = (DeviceInfo.getBaseSize() * 3) >> 1;
	public static final int NORMAL_HEIGHT = NORMAL_WIDTH;
	
	public static final int HD_WIDTH = DeviceInfo.getBaseSize() << 1;
	public static final int HD_HEIGHT = HD_WIDTH;
}
