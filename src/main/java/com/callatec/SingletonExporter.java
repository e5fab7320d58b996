/*
 * Lazily creates one DataExporter for the process and fills its app, settings and storage from the
 * application instance and the preference and storage singletons. As in FlagSingleton, the
 * view-change notifier is set to null while building and then restored.
 */
package com.callatec;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;
import com.callatec.report.AppServices;

public final class SingletonExporter extends DataExporter {
  private static SingletonExporter instance;
  private Context context;

  private SingletonExporter(Context context) {
    this.context = context;
  }

  public static SingletonExporter getInstance(Context context) {
    if (instance == null) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
		// The application context is kept rather than the caller's, so a passed Activity is not
		// held by the static instance.
		instance = new SingletonExporter(context.getApplicationContext());
		instance.initialize();
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void initialize() {
		// Set only in CallaTecApp_.onCreate(); if called earlier, app stays null.
		this.app = CallaTecApp_.getAppInstance();
		// The same context also feeds the preference store and storage singletons.
		this.settings = SingletonPreferenceStore.getInstance(context);
		this.storage = AppServices.getInstance(context);
  }
}
