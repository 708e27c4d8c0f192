/*
 * Serves the images table through a ContentResolver. sUriMatcher sorts incoming URIs into the
 * whole table or one row, and getType turns either into the table name; every operation resolves
 * its table through getType before touching the database. For item URIs, itemSelection and
 * itemSelectionArgs add an _id condition. Writes call notifyChange, and cursors from query
 * register for their URI, so they are told to refresh.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public class DatabaseContentProvider extends ContentProvider {

  private static String UNKNOWN_URI = "Unknown URI: ";

  private DatabaseHelper dbHelper;

  private static final int IMAGES = 1;
  private static final int IMAGE_ID = 2;

  private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // The # wildcard matches only a numeric segment, so images/42 is IMAGE_ID while images/abc
    // matches neither and is rejected by getType.
    sUriMatcher.addURI(ContractClass.AUTHORITY, ContractClass.Images.PATH, IMAGES);
    sUriMatcher.addURI(ContractClass.AUTHORITY, ContractClass.Images.PATH + "/#", IMAGE_ID);
  }

  private static HashMap<String, String> sImagesProjectionMap;

  static {
    sImagesProjectionMap = new HashMap<>();
    for (int i = 0; i < ContractClass.Images.ALL_COLUMNS_PROJECTION.length; i++) {
      sImagesProjectionMap.put(ContractClass.Images.ALL_COLUMNS_PROJECTION[i], ContractClass.Images.ALL_COLUMNS_PROJECTION[i]);
    }
  }

  public DatabaseContentProvider() {
  }

  @Override
  public boolean onCreate() {
    // The helper opens the database lazily, on the first getReadableDatabase or
    // getWritableDatabase call.
    dbHelper = new DatabaseHelper(getContext());
    return true;
  }

  // Returns the table name for the given uri
  @Override
  @Nullable
  public String getType(@NonNull Uri uri) {
    switch (sUriMatcher.match(uri)) {
      case IMAGES:
        return ContractClass.Images.TABLE_NAME;
      case IMAGE_ID:
        return ContractClass.Images.TABLE_NAME;
      default:
        // Because each operation calls getType first, an unmatched URI fails with this exception
        // before any database access.
        throw new IllegalArgumentException(UNKNOWN_URI + uri);
    }
  }

  @Override
  public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
    String tableName = getType(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int rowsInserted = 0;

    // All rows go in one transaction. If an insert throws, endTransaction in finally rolls back
    // every row of the batch, and the notify below is skipped.
    db.beginTransaction();
    try {
      for (ContentValues cv : values) {
        // With CONFLICT_IGNORE, a row whose _id already exists is skipped and returns -1, so it is
        // not counted: three values with one existing id return 2.
        long newId = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        if (newId > 0) {
          rowsInserted++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsInserted;
  }

  @Override
  @Nullable
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    String tableName = getType(uri);
    ContentValues contentValues = new ContentValues(values);

    Uri newItemUri = Uri.EMPTY;

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // insert returns -1 on failure; in that case the caller gets Uri.EMPTY and nothing is
    // notified.
    long newRowId = db.insert(tableName, null, contentValues);
    if (newRowId > 0) {
      newItemUri = ContentUris.withAppendedId(ContractClass.Images.CONTENT_ID_URI_BASE, newRowId);
      getContext().getContentResolver().notifyChange(newItemUri, null);
    }
    return newItemUri;
  }

  /**
   * An item URI names its row by the id in its path, so its selection gains "_id=?" and
   * itemSelectionArgs appends that id; other URIs keep the caller's selection.
   */
  private static String itemSelection(Uri uri, String selection) {
    if (sUriMatcher.match(uri) != IMAGE_ID) {
      return selection;
    }
    return DatabaseUtils.concatenateWhere(selection, ContractClass.Images._ID + "=?");
  }

  private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
    if (sUriMatcher.match(uri) != IMAGE_ID) {
      return selectionArgs;
    }
    // For images/7 with selection paid=? and args [1], the result is (paid=?) AND (_id=?) with
    // args [1, 7].
    return DatabaseUtils.appendSelectionArgs(selectionArgs,
        new String[]{uri.getPathSegments().get(ContractClass.Images.ID_PATH_POSITION)});
  }

  @Override
  @Nullable
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    String tableName = getType(uri);

    selection = itemSelection(uri, selection);
    selectionArgs = itemSelectionArgs(uri, selectionArgs);

    SQLiteDatabase db = dbHelper.getReadableDatabase();

    Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    // Registers the cursor for change notifications on this URI, so notifyChange calls from the
    // write methods reach it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    String tableName = getType(uri);

    selection = itemSelection(uri, selection);
    selectionArgs = itemSelectionArgs(uri, selectionArgs);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int numberRowsUpdated = db.update(tableName, values, selection, selectionArgs);
    // The notification goes out even when no rows changed.
    getContext().getContentResolver().notifyChange(uri, null);

    return numberRowsUpdated;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    String tableName = getType(uri);

    selection = itemSelection(uri, selection);
    selectionArgs = itemSelectionArgs(uri, selectionArgs);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int rowsDeleted = db.delete(tableName, selection, selectionArgs);

    getContext().getContentResolver().notifyChange(uri, null);

    return rowsDeleted;
  }

}
