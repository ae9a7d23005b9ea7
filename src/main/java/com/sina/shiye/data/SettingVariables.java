/*
 * Keeps app-wide settings and first-use state as mutable static fields, so every class in the
 * process reads and writes the same values; NIGHT_MODE is a fixed string key.
 */
package com.sina.shiye.data;

public class SettingVariables {
	
	public static boolean mode_night_style = false;
	public static boolean mode_disable_image = false;
	public static boolean mode_push_enable = true;
	public static boolean mode_enable_ringtone = true;
	public static boolean mode_list_display_guide = false;
	public static boolean mode_content_display_guide = false;
	public static boolean mode_more_display_guide = false;
	
	public static final String NIGHT_MODE = "night_mode";
	
	public static boolean isFirsetUsed = true;
}
