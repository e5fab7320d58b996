/*
 * Stores downloaded files, with their download time and optional coordinates, in a SQLite table
 * named files. openDatabase must run first, since it opens the database every other method uses.
 * Insert and count log failures and return -1.
 */
package com.callatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callatec.log.LogManager;

import java.util.Date;

public class FileRepository {

  Context context;

  private DatabaseHelper helper;
  private SQLiteDatabase database;

  /**
   * A null date formats to null, which the not-null downloaddate column rejects, so insert returns
   * -1. Null coordinates are allowed.
   */
  public long insertFile(String fileName, byte[] file, Date downloadDate, Double latitude, Double longitude) {
    try {
      ContentValues initialValues = new ContentValues();
      initialValues.put("filename", fileName);
      initialValues.put("file", file);
      initialValues.put("downloaddate", DatabaseHelper.formatDate(downloadDate));
      initialValues.put("latitude", latitude);
      initialValues.put("longitude", longitude);
      return database.insert("files", null, initialValues);
    } catch (Exception e) {
      LogManager.getLogger().logException(e);
      return -1;
    }
  }

  /**
   * The caller owns the returned cursor and must close it.
   */
  public Cursor queryFiles() {
    return database.query("files", new String[] { "_id", "filename", "file", "downloaddate", "latitude", "longitude" }, null, null, null, null, null);
  }

  public boolean deleteFile(long rowId) {
    return database.delete("files", "_id=" + rowId, null) > 0;
  }

  public int countFiles() {
    Cursor cursor = null;
    try {
      cursor = database.query("files", new String[] { "_id" }, null, null, null, null, null);
      return cursor.getCount();
    } catch (Exception e) {
      LogManager.getLogger().logException(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return -1;
  }

  protected void openDatabase() {

    String createSql = "create table files (_id integer primary key autoincrement, " + "filename text not null,"
        + "file blob not null," + "downloaddate text not null," + "latitude real," + "longitude real" + ");";

    // Raising this version makes DatabaseHelper.onUpgrade drop and recreate the files table,
    // losing every stored row.
    helper = new DatabaseHelper(context, "Opentach", 4, createSql);

    database = helper.getWritableDatabase();
  }

}
