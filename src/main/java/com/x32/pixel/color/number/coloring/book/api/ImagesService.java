/*
 * Retrofit interface declaring GET requests that return lists of PixelImage records, always
 * filtered by an app type and optionally by a date-time passed as a query string. get.php has a
 * plain variant and one keyed by last_date_time; get_limit.php has a plain variant, one keyed by
 * up_date_time and one by last_date_time.
 */
package com.x32.pixel.color.number.coloring.book.api;

import com.x32.pixel.color.number.coloring.book.model.PixelImage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImagesService {

    @GET("images/get.php")
    Call<List<PixelImage>> get_images(@Query("app_type") String appType);

    @GET("images/get.php")
    Call<List<PixelImage>> get_images(@Query("last_date_time") String lastDate, @Query("app_type") String appType);

    @GET("images/get_limit.php")
    Call<List<PixelImage>> get_images_limit(@Query("app_type") String appType);

    @GET("images/get_limit.php")
    Call<List<PixelImage>> get_images_limit_bottom(@Query("up_date_time") String upDate, @Query("app_type") String appType);

    @GET("images/get_limit.php")
    Call<List<PixelImage>> get_images_limit_top(@Query("last_date_time") String lastDate, @Query("app_type") String appType);

}
