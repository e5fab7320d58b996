package com.callatec.report;

import android.content.Context;

import c.a.a.b.c_2;
import com.callatec.CallaTecApp_;

public final class AppLogSender extends LogSender {
	
	private static AppLogSender instance;
	
	
	private AppLogSender(Context context) {
		super();
	}
	
	/**
	 * Created lazily on the first call, and later calls return the same instance.
	 */
	public static AppLogSender getInstance(Context context) {
		if (instance == null) {
            // The value that c_2.a returns here is passed back to c_2.a once init is done.
            c_2 prev = c_2.a(null);
			instance = new AppLogSender(context.getApplicationContext());
            instance.initApp();
            c_2.a(prev);
		}

		return instance;
	}
	
    private void initApp() {
       app = CallaTecApp_.getAppMode();
    }	

}
