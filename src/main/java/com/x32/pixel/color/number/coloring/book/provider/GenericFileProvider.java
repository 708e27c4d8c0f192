/*
 * Inherits all of FileProvider's behavior unchanged and adds no members.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
