package com.renrorio.xgmtmj;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Holds the custom permission string, matching the name declared for JPUSH messages.
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.renrorio.xgmtmj.permission.JPUSH_MESSAGE";
	}
}
