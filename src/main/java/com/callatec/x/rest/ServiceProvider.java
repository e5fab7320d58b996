/*
 * Keeps one process-wide ServiceClient, built on first request from the application context and
 * wired to new REST service implementations.
 */
package com.callatec.x.rest;

import android.content.Context;

import com.callatec.CallaTecApp_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceProvider extends ServiceClient {
	
	private static ServiceProvider instance;
	private Context context;
	
	private ServiceProvider(Context appContext) {
		super();
		
		context = appContext;
	}
	
	public static ServiceProvider getInstance(Context context) {
		if (instance==null) {
			// The current view-change notifier is swapped for null while the instance is built and
			// restored afterwards, so construction runs with no notifier set.
			OnViewChangedNotifier ls = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
			instance = new ServiceProvider(context.getApplicationContext());
			instance.init();
			OnViewChangedNotifier.replaceNotifier(ls);
		}
		return instance;
	}

	private void init() {
		// Settings must be assigned before configureUrls, which reads both URLs from them.
		settings = CallaTecApp_.getAppInstance();

    	restService = new RestServiceImpl(context);
    	
    	stationsService = new StationsServiceImpl(context);
    	
    	configureUrls();
	}

}
