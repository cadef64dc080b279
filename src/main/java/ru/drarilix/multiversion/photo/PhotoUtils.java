/*
 * Holds one shared, insertion-ordered raw map, reached statically without any instance.
 */
package ru.drarilix.multiversion.photo;

import java.util.LinkedHashMap;

public abstract class PhotoUtils {
	public static final LinkedHashMap urisPhotoRoot = new LinkedHashMap<>();
}
