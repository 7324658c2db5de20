/*
 * Sets up the application on start. It registers this instance, initializes density helpers,
 * toasts and AppConfig, then configures the shared image loader with a memory cache sized from the
 * heap limit.
 */
package com.renvozo.app;

import com.renvozo.util.DensityUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.mtxx.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class JgqtApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		setApplication(this);
		DensityUtils.init(this);
		ToastHelper.ensureToast(this);
		
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.initialize(this);
		
		initImageLoader();
	}

	private void initImageLoader() {
		// Destroying a loader that is already set up lets init take the new configuration instead
		// of keeping the old one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		int memoryCacheSize = calculateMemCacheSize(0.6f);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		        .threadPriority(3)
		        .threadPoolSize(1)
		        .memoryCacheSize(memoryCacheSize)
		        .denyCacheImageMultipleSizesInMemory()
		        .tasksProcessingOrder(QueueProcessingType.FIFO)
		        
		        .build();
		ImageLoader.getInstance().init(config);
	}

	private int calculateMemCacheSize(float percent) {

		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException(
			        "setMemCacheSizePercent - "
			                + "percent must be "
			                + "between 0.05 and 0.8 (inclusive)");
		}
		// With a 256 MB heap limit (268435456 bytes) and 0.6, this is 0.6 × 268435456 / 16 ≈
		// 10066330 bytes, about 9.6 MB.
		return Math.round(percent * Runtime.getRuntime().maxMemory() / 16);
	}
}
