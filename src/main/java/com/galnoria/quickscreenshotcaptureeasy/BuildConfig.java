package com.galnoria.quickscreenshotcaptureeasy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	/** Whether the build type is debug or not */
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
