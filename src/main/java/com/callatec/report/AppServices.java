/*
 * Lazily builds one shared TachoStorage. Its flagSingleton, sharedFileRepository and
 * serverApiClient fields are filled from their own getInstance calls with the application Context,
 * and afterInject is then called. As in the log sender, the view-change notifier is null during
 * construction and restored afterwards.
 */
package com.callatec.report;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;
import com.callatec.FlagSingleton;
import com.callatec.database.SharedFileRepository;
import com.callatec.tacho.DefaultServerApiClient;

public final class AppServices extends TachoStorage {
	
	private static AppServices instance;
    private Context context;
	
	
	private AppServices(Context context) {
		super();
        this.context = context;
	}
	
	public static AppServices getInstance(Context context) {
		if (instance == null) {
			// The notifier that replaceNotifier returns here is put back once init is done.
			OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(null);
			// The application Context is stored rather than the caller's, so the singleton holds
			// no reference to a shorter-lived Context.
			instance = new AppServices(context.getApplicationContext());
            instance.initServices();
            OnViewChangedNotifier.replaceNotifier(prev);
		}

		return instance;
	}
	
    private void initServices() {
       flagSingleton = FlagSingleton.getInstance(context);
       sharedFileRepository = SharedFileRepository.getInstance(context);
       serverApiClient = DefaultServerApiClient.getInstance(context);
       // afterInject runs last, once all three fields are set.
       afterInject();
    }

}
