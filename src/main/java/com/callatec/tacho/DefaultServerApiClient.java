package com.callatec.tacho;

import android.content.Context;

import com.callatec.CallaTecApp_;
import com.callatec.SingletonPreferenceStore;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefaultServerApiClient extends ServerApiClient {
	private static DefaultServerApiClient instance;
	private Context context;

	private DefaultServerApiClient(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Created once and kept; only the application context is held, so the caller's activity is not
	 * retained. The notifier returned by replaceNotifier(null) is put back after creation.
	 */
	public static DefaultServerApiClient getInstance(Context context) {
		if (instance == null) {
			OnViewChangedNotifier local = OnViewChangedNotifier.replaceNotifier(null);
			instance = new DefaultServerApiClient(context.getApplicationContext());
			instance.init();
			OnViewChangedNotifier.replaceNotifier(local);
		}
		return instance;
	}

	/**
	 * Fills the three superclass fields that every request method reads.
	 */
	private void init() {
		this.config = CallaTecApp_.getAppInstance();
		this.settingsRepository = SingletonPreferenceStore.getInstance(context);
		this.fileService = new TachoFileServiceImpl(context);
	}
}
