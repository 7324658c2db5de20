/*
 * Abstract base for image settings that defaults to PNG output at quality 100; the protected
 * constructor lets only subclasses and this package create instances.
 */
package com.renvozo.libmtsns.Weixin;

import android.graphics.Bitmap;

import com.renvozo.libmtsns.framwork.core.BaseConfig;

public abstract class WeixinImageOptions extends BaseConfig {

	public Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

	public int quality = 100;

	protected WeixinImageOptions() {}
}
