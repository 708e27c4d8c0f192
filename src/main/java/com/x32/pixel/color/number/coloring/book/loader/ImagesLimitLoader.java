/*
 * Fetches a batch of images from the images web service and stores any it receives through
 * ImagesTable.saveImages. It then returns a cursor over the whole local images table. Which
 * request is sent depends on dateTime and isBottomLoader. The work runs in BaseLoader's apiCall
 * hook.
 */
package com.x32.pixel.color.number.coloring.book.loader;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.x32.pixel.color.number.coloring.book.MyApp;
import com.x32.pixel.color.number.coloring.book.api.ImagesService;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImagesLimitLoader extends BaseLoader {

  private static String IO_EXCEPTION = "IOException: ";
  private boolean isBottomLoader;
  private String dateTime;
  private String appType;

  public ImagesLimitLoader(Context context, String dateTime, String appType, boolean isBottomLoader) {
    super(context);
    this.dateTime = dateTime;
    this.appType = appType;
    this.isBottomLoader = isBottomLoader;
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
      // An empty dateTime requests a batch with no time bound; otherwise isBottomLoader picks the
      // bottom or top variant, and both are bounded by dateTime and appType.
      if (dateTime.equals("")) {
        images = service.get_images_limit(appType);
      } else {
        if (isBottomLoader) {
          images = service.get_images_limit_bottom(dateTime, appType);
        } else {
          images = service.get_images_limit_top(dateTime, appType);
        }
      }
      Response<List<PixelImage>> response = images.execute();
      if (response.isSuccessful()) {
        List<PixelImage> list = response.body();
        if (list.size() > 0) {
          ImagesTable.saveImages(getContext(), list);
        }
      }
    } catch (IOException e) {
      Log.d(MyApp.LOG_NAME, IO_EXCEPTION + e);
    }
    // ASORT_ORDER sorts by creation time descending, so the newest images come first.
    return getContext().getContentResolver().query(ImagesTable.URI, null, null, null, ContractClass.Images.ASORT_ORDER);
  }
}
