package com.renvozo.library.application;

import android.app.Application;

/**
 * Holds the running application so code without a context of its own can reach it.
 */
public class BaseApplication extends Application {

	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}
}
