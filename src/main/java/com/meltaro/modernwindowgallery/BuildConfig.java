package com.meltaro.modernwindowgallery;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
