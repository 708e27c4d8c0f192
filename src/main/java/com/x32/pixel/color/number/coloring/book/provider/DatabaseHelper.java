/*
 * Defines the SQLite file and the images table schema that DatabaseContentProvider opens through
 * this helper. onCreate runs the create script only when the database file is first made.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "database.db";
  private static final int DATABASE_VERSION = 4;

  /**
   * UNIQUE(_id) ON CONFLICT IGNORE makes an insert with an existing _id skip silently. Draw starts
   * as an empty string and desc may be null, while every other column except _id must be supplied.
   */
  private static final String DATABASE_CREATE_IMAGES_SCRIPT = "create table if not exists " +
      ContractClass.Images.TABLE_NAME + " (" +
      ContractClass.Images._ID + " integer primary key autoincrement, " +
      ContractClass.Images.COLUMN_DATE_TIME_CREATE + " text not null, " +
      ContractClass.Images.COLUMN_DATE_TIME_INSERT + " text not null, " +
      ContractClass.Images.COLUMN_WIDTH + " integer not null," +
      ContractClass.Images.COLUMN_HEIGHT + " integer not null," +
      ContractClass.Images.COLUMN_CODE + " text not null, " +
      ContractClass.Images.COLUMN_DRAW + " text not null default '', " +
      ContractClass.Images.COLUMN_PAID + " integer not null, " +
      ContractClass.Images.COLUMN_DESC + " text, " +
      " UNIQUE(" + ContractClass.Images._ID + ") ON CONFLICT IGNORE);";

  private static final String DATABASE_DROP_IMAGES_SCRIPT =
      "DROP TABLE IF EXISTS " + ContractClass.Images.TABLE_NAME;

  private Context mContext;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(DATABASE_CREATE_IMAGES_SCRIPT);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
