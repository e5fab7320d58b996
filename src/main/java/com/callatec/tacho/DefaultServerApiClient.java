package com.callatec.tacho;

import android.content.Context;

import com.callatec.CallaTecApp_;
import com.callatec.SingletonPreferenceStore;
import c.a.a.b.c_2;

public final class DefaultServerApiClient extends ServerApiClient {
	private static DefaultServerApiClient instance;
	private Context context;

	private DefaultServerApiClient(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Created once and kept; only the application context is held, so the caller's activity is not
	 * retained. The value returned by c_2.a(null) is passed back to c_2.a after creation.
	 */
	public static DefaultServerApiClient getInstance(Context context) {
		if (instance == null) {
			c_2 local = c_2.a(null);
			instance = new DefaultServerApiClient(context.getApplicationContext());
			instance.init();
			c_2.a(local);
		}
		return instance;
	}

	/**
	 * Fills the three superclass fields that every request method reads.
	 */
	private void init() {
		this.config = CallaTecApp_.getAppMode();
		this.settingsRepository = SingletonPreferenceStore.getInstance(context);
		this.fileService = new TachoFileServiceImpl(context);
	}
}
