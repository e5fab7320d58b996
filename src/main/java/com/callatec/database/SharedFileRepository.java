package com.callatec.database;

import android.content.Context;

import c.a.a.b.c_2;

public final class SharedFileRepository extends FileRepository {

  private static SharedFileRepository instance;
  private Context appContext;

  private SharedFileRepository(Context context) {
    this.appContext = context;
  }

  /**
   * Created on the first call and reused afterwards; later calls ignore their context argument.
   */
  public static SharedFileRepository getInstance(Context appContext) {
    if (instance == null) {
      c_2 localScope = c_2.a((c_2) null);
      // Keeps the application context, since the instance lives as long as the process.
      instance = new SharedFileRepository(appContext.getApplicationContext());
      instance.init();
      c_2.a(localScope);
    }
    return instance;
  }

  private void init() {
    // context must be set before openDatabase, which passes it to the helper.
    context = appContext;
    super.openDatabase();
  }

}
