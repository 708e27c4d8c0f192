package com.x32.pixel.color.number.coloring.book.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Runs the subclass's apiCall on the loader's background thread and hands its cursor to the
 * LoaderManager's callbacks. Every start loads again.
 */
public abstract class BaseLoader extends AsyncTaskLoader<Cursor> {

  public BaseLoader(Context context) {
    super(context);
  }

  @Override
  protected void onStartLoading() {
    forceLoad();
  }

  @Override
  public Cursor loadInBackground() {
    return apiCall();
  }

  protected abstract Cursor apiCall();

  /**
   * The images server's base URL: the pixel.api.url system property when set, else the app's own
   * server address. Both loaders use it.
   */
  protected static String apiBaseUrl() {
    return System.getProperty("pixel.api.url", "https://pixel-api.example/pixel/");
  }
}
