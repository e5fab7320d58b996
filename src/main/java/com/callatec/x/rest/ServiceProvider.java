package com.callatec.x.rest;

import android.content.Context;

import com.callatec.CallaTecApp_;

public final class ServiceProvider extends ServiceClient {
	
	private static ServiceProvider instance;
	private Context context;
	
	private ServiceProvider(Context appContext) {
		super();
		
		context = appContext;
	}
	
	/**
	 * Lazily created singleton. Later calls ignore their context argument.
	 */
	public static ServiceProvider getInstance(Context context) {
		if (instance==null) {
			c.a.a.b.c_2 ls = c.a.a.b.c_2.a((c.a.a.b.c_2) null);
			// Keeps the application context rather than the caller's, so the static instance does
			// not hold on to an activity.
			instance = new ServiceProvider(context.getApplicationContext());
			instance.init();
			c.a.a.b.c_2.a(ls);
		}
		return instance;
	}

	/**
	 * settings must be assigned before configureUrls, which reads both URLs from it.
	 */
	private void init() {
		settings = CallaTecApp_.getAppMode();

    	restService = new RestServiceImpl(context);
    	
    	stationsService = new StationsServiceImpl(context);
    	
    	configureUrls();
	}

}
