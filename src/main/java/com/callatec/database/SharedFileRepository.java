/*
 * Keeps one FileRepository for the process. It is created and opened on the first getInstance call
 * using the application context, so no activity is held.
 */
package com.callatec.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharedFileRepository extends FileRepository {

  private static SharedFileRepository instance;
  private Context appContext;

  private SharedFileRepository(Context context) {
    this.appContext = context;
  }

  public static SharedFileRepository getInstance(Context appContext) {
    if (instance == null) {
      // Clears the current view-change notifier while the instance is built, then restores the
      // previous one.
      OnViewChangedNotifier localScope = OnViewChangedNotifier.replaceNotifier(null);
      instance = new SharedFileRepository(appContext.getApplicationContext());
      instance.init();
      OnViewChangedNotifier.replaceNotifier(localScope);
    }
    return instance;
  }

  private void init() {
    context = appContext;
    super.openDatabase();
  }

}
