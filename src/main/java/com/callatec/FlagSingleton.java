/*
 * Lazily creates one shared FlagHolder for the process, built from the application context so no
 * Activity is kept.
 */
package com.callatec;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FlagSingleton extends FlagHolder {
  private static FlagSingleton instance;

  private FlagSingleton(Context context) {
    
  }

  public static FlagSingleton getInstance(Context context) {
    if (instance == null) {
		// The view-change notifier is set to null during construction and restored right after, so
		// other code keeps its notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
		instance = new FlagSingleton(context.getApplicationContext());
		instance.initialize();
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void initialize() {
    
  }
}
