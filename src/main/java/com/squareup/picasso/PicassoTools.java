/*
 * Empties a given Picasso instance's memory cache through its package-private cache field.
 */
package com.squareup.picasso;

/** The project's own helper: it sits in Picasso's package to reach its package-private memory cache. */
public class PicassoTools {
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
