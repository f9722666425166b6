/*
 * Declares one permission-name constant scoped to this app's package.
 */
package com.zennelio.news;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.zennelio.news.permission.MIPUSH_RECEIVE";
	}
}
