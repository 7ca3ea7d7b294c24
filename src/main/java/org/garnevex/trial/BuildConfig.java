package org.garnevex.trial;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
