package com.ralmevia.zombiestate_android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
