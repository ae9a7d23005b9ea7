package com.sina.shiye;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Must match the permission name declared in the manifest for checks against it to
		 * resolve.
		 */
		public static final String SINA_PUSH = "com.sina.permission.SINA_PUSH";
	}
}
