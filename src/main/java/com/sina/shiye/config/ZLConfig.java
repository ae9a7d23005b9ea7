/*
 * Abstract string store keyed by group and name. Each subclass constructor registers itself as the
 * shared instance, so Instance returns the most recently constructed one, or null before any
 * exists.
 */
package com.sina.shiye.config;

public abstract class ZLConfig {
	public static final String GROUP_SETTING = "setting";
	public static final String GROUP_USERINFO = "userinfo";

    private static ZLConfig ourInstance;

    public static ZLConfig Instance() {
    	return ourInstance;
    }

	protected ZLConfig() {
		ourInstance = this;
	}

	public abstract void setValue(String group, String name, String value);
	public abstract String getValue(String group, String name, String defaultValue);
	public abstract void unsetValue(String group, String name);
	public abstract void removeGroup(String group);
}
