package net.renvevan.android.battery_monitor3d;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig
{
	public final static boolean DEBUG = false;
}
