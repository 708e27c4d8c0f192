/*
 * Holds one image record as returned by the images service. The loaders parse these records with
 * Gson and pass them to ImagesTable.saveImages.
 */
package com.x32.pixel.color.number.coloring.book.model;

public class PixelImage {

  private int id;
  String date;
  private int width;
  private int height;
  String code;
  private int paid;
  String desc;

  public PixelImage(int id, String date, int width, int height, String code, int paid, String desc) {
    this.id = id;
    this.date = date;
    this.width = width;
    this.height = height;
    this.code = code;
    this.paid = paid;
    this.desc = desc;
  }

  public int getId() {
    return id;
  }

  public String getDateTime() {
    return date;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public String getCode() {
    return code;
  }

  /**
   * Only a stored value of 1 counts as paid; 0, 2 or any other value gives false.
   */
  public boolean getPaid() {
    return paid == 1;
  }

  public String getDesc() {
    return desc;
  }
}
