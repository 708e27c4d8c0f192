/*
 * Fetches images from the images web service and stores any it receives through
 * ImagesTable.saveImages, like ImagesLimitLoader but without top or bottom paging. apiCall returns
 * null rather than a cursor, so readers see the new rows only by querying the images table
 * themselves.
 */
package com.x32.pixel.color.number.coloring.book.loader;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.x32.pixel.color.number.coloring.book.MyApp;
import com.x32.pixel.color.number.coloring.book.api.ImagesService;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImagesLoader extends BaseLoader {

  private static String IO_EXCEPTION = "IOException: ";
  private String lastDateTime;
  private String appType;

  public ImagesLoader(Context context, String lastDateTime, String appType) {
    super(context);
    this.lastDateTime = lastDateTime;
    this.appType = appType;
  }

  @Override
  protected Cursor apiCall() {
    try {
      ImagesService service =
          new Retrofit.Builder()
              .baseUrl(apiBaseUrl())
              .addConverterFactory(GsonConverterFactory.create())
              .build()
              .create(ImagesService.class);
      Call<List<PixelImage>> images;
      // An empty lastDateTime asks for images with no time bound; otherwise the request passes
      // lastDateTime along with appType.
      if (lastDateTime.equals("")) {
        images = service.get_images(appType);
      } else {
        images = service.get_images(lastDateTime, appType);
      }
      Response<List<PixelImage>> response = images.execute();
      if (response.isSuccessful()) {
        List<PixelImage> list = response.body();
        // An empty list writes nothing, and an unsuccessful response or an IOException also leaves
        // the table as it was.
        if (list.size() > 0) {
          ImagesTable.saveImages(getContext(), list);
        }
      }
    } catch (IOException e) {
      Log.d(MyApp.LOG_NAME, IO_EXCEPTION + e);
    }
    return null;
  }

}
