/*
 * Option contract that reports its kind as one of the Type constants.
 */
package com.sina.shiye.config;

public interface ZLSimpleOption {
	public static interface Type {
		public static final int BOOLEAN = 1;
		public static final int BOOLEAN3 = 2;
		public static final int STRING = 3;
	}

	int getType();
}
