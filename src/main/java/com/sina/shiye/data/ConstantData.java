package com.sina.shiye.data;

import com.sina.shiye.R;

/**
 * Process-wide constants and the values the push service fills in at run time.
 */
public class ConstantData
{

    public static boolean isDebug = false;

    /**
     * The push client id (gdid), empty until the push service registers.
     */
    public static String CLIENT_ID = "";

    public static String CLIENT_UA = "";

    public static String CHANNEL_WM = "3015_0019";

    public static String FROM_ID = "2210095010";

    /**
     * The sections shipped with the app, index for index with their bundled covers in resours.
     */
    public static String[] defaultSectionList = { "962", "1006", "1069", "1556", "1590", "1638",
            "1965", "5465", "5629", "5631", "5632", "5634", "5635", "5636", "5637", "5638" };

    public static int[] resours = { R.drawable.default_section_cover_962,
            R.drawable.default_section_cover_1006, R.drawable.default_section_cover_1069,
            R.drawable.default_section_cover_1556, R.drawable.default_section_cover_1590,
            R.drawable.default_section_cover_1638, R.drawable.default_section_cover_1965,
            R.drawable.default_section_cover_5465, R.drawable.default_section_cover_5629,
            R.drawable.default_section_cover_5631, R.drawable.default_section_cover_5632,
            R.drawable.default_section_cover_5634, R.drawable.default_section_cover_5635,
            R.drawable.default_section_cover_5636, R.drawable.default_section_cover_5637,
            R.drawable.default_section_cover_5638 };

    /**
     * The first-run subscriptions: the shipped sections.
     */
    public static String[] defaultSectionIds = defaultSectionList;
}
