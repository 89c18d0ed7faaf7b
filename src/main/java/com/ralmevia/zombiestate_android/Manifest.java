/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.ralmevia.zombiestate_android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralmevia.zombiestate_android.permission.C2D_MESSAGE";
	}
}
