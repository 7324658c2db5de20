/*
 * Holds the one AppConfig, built when this class first loads.
 */
package com.renvozo.mtxx.config;

class AppConfigHolder  {
	static final AppConfig INSTANCE = new AppConfig();
}
