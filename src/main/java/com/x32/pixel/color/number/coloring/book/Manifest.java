/*
 * Defines the full name of the app's C2D_MESSAGE permission as a constant string.
 */
package com.x32.pixel.color.number.coloring.book;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.x32.pixel.color.number.coloring.book.cartoon.characters.permission.C2D_MESSAGE";
	}
}
