/*
 * Lazily creates one shared LogSender whose app field is filled from CallaTecApp_ before
 * getInstance returns it. While it is being built, the global view-change notifier is replaced
 * with null and then restored, so construction runs with no notifier active.
 */
package com.callatec.report;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;
import com.callatec.CallaTecApp_;

public final class AppLogSender extends LogSender {
	
	private static AppLogSender instance;
	
	
	private AppLogSender(Context context) {
		super();
	}
	
	public static AppLogSender getInstance(Context context) {
		if (instance == null) {
            // The notifier that replaceNotifier returns here is put back once init is done.
            OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(null);
			// The constructor does not keep the Context it is given.
			instance = new AppLogSender(context.getApplicationContext());
            instance.initApp();
            OnViewChangedNotifier.replaceNotifier(prev);
		}

		return instance;
	}
	
    private void initApp() {
       app = CallaTecApp_.getAppInstance();
    }	

}
