/*
 * Supplies one shared PreferenceStore whose context is the CallaTec application instance rather
 * than the argument passed in; the argument is never stored.
 */
package com.callatec;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonPreferenceStore extends PreferenceStore {

	private static SingletonPreferenceStore instance = null;

	private SingletonPreferenceStore(Context context) {
	}

	public static SingletonPreferenceStore getInstance(Context context) {
		if (instance == null) {
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			instance = new SingletonPreferenceStore(context.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		return instance;
	}

	private void initialize() {
		// Must run before any accessor, since every preference read goes through this field.
		this.context = CallaTecApp_.getAppInstance();
	}
}
