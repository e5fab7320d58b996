package com.callatec.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callatec.log.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * One SimpleDateFormat shared by all callers. It keeps internal state, so concurrent format or
   * parse calls need outside synchronisation. The fixed-width pattern makes stored strings sort in
   * time order. No zone is stored, and values are read back in the default zone.
   */
  static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

  protected String createSql;

  public static String formatDate(Date data) {
    if (data == null)
      return null;
    return dateFormat.format(data);
  }

  /**
   * Returns null both for null input and for text that does not parse, so callers cannot tell the
   * two apart.
   */
  public static Date parseDate(String strData) {
    if (strData == null)
      return null;
    Date date = null;
    try {
      date = dateFormat.parse(strData);
    } catch (ParseException e) {
      // unparsable dates are returned as null
    }
    return date;
  }

  public DatabaseHelper(Context context, String dbName, int dbVersion, String createSql) {
    super(context, dbName, null, dbVersion);
    this.createSql = createSql;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    try {
      // A failed create is logged and thrown, so the helper does not record the database as
      // created at this version and the next open tries again.
      db.execSQL(createSql);
    } catch (SQLException e) {
      LogManager.getLogger().logException(e);
      throw e;
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops the files table, and every stored file is lost.
    LogManager.getLogger().log("WARN", oldVersion + " to " + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS files");
    // Recreates the table from the same createSql given to the constructor.
    onCreate(db);
  }
}
