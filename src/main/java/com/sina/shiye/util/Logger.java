/*
 * Wraps android.util.Log with a fixed set of tagged Logger instances, such as NET, which ApnUtil
 * uses for APN names. Each instance method forwards its message to the matching static d, e, i, v
 * or w method with the instance's tag. Every one of those static methods writes only while
 * ConstantData.isDebug is true, except the private e overload that takes a Throwable. That
 * overload always writes, so error(msg, tr) is the one call that still logs in non-debug builds.
 */
package com.sina.shiye.util;

import android.os.Environment;
import android.util.Log;

import com.sina.shiye.data.ConstantData;

import java.util.Date;

public final class Logger {

    private static final String AD_TAG = "sinanews-ad";
    private static final String DATA_TAG = "sinanews-d";
    private static final String IMAGE_TAG = "sinanews-image";
    private static final String NET_TAG = "sinanews-n";
    private static final String PARSER_TAG = "sinanews-p";
    private static final String TAG = "sinanews";
    private static final String TEST_TAG = "sinanews-t";
    private static final String UI_TAG = "sinanews-u";
    
    public static void writeLog(String log) {
        try {
            String path = Environment.getDataDirectory().getAbsolutePath()
                    + "/SinaNewsError" + (new Date()).toGMTString() + ".log";
        } catch (Exception e) {
        }
    }
    /**
     * These instances are created once when the class loads; TEST and ADTEST are not final, so
     * other code can reassign them.
     */
    public static final Logger UI = new Logger(UI_TAG);

    public static final Logger NET = new Logger(NET_TAG);

    public static final Logger DATA = new Logger(DATA_TAG);

    public static final Logger PASER = new Logger(PARSER_TAG);

    public static final Logger IMAGE = new Logger(IMAGE_TAG);

    public static Logger TEST = new Logger(TEST_TAG);
    
    public static Logger ADTEST = new Logger(AD_TAG);

    private String tag;

    /**
     * Being private, the constructor limits instances to the static fields declared here.
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        d(tag, msg);
    }

    public void debug(String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public void error(String msg) {
        e(tag, msg);
    }

    /**
     * Reaches the unguarded e overload, so this logs whatever the value of ConstantData.isDebug.
     */
    public void error(String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public void info(String msg) {
        i(tag, msg);
    }

    public void info(String msg, Throwable tr) {
        i(tag, msg, tr);
    }

    public void verbose(String msg) {
        v(tag, msg);
    }

    public void verbose(String msg, Throwable tr) {
        v(tag, msg, tr);
    }

    public void warn(String msg) {
        w(tag, msg);
    }

    public void warn(String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    /**
     * The public two-argument statics let callers log under any tag. The Throwable overloads are
     * private, so outside code can reach them only through an instance's methods and its tag.
     */
    public static void d(String tag, String msg) {
        if (ConstantData.isDebug) {
            Log.d(tag, msg);
        }
    }

    private static void d(String tag, String msg, Throwable tr) {
        if (ConstantData.isDebug) {
            Log.d(tag, msg, tr);
        } 
    }

    public static void e(String tag, String msg) {
        if (ConstantData.isDebug) {
            Log.e(tag, msg);
        } 
    }

    /**
     * Has no ConstantData.isDebug check, unlike every other static method here, so errors with a
     * Throwable always reach Log.e.
     */
    private static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (ConstantData.isDebug) {
            Log.i(tag, msg);
        }
    }

    private static void i(String tag, String msg, Throwable tr) {
        if (ConstantData.isDebug) {
            Log.i(tag, msg, tr);
        } 
    }

    public static void v(String tag, String msg) {
        if (ConstantData.isDebug) {
            Log.v(tag, msg);
        }
    }

    private static void v(String tag, String msg, Throwable tr) {
        if (ConstantData.isDebug) {
            Log.v(tag, msg, tr);
        } 
    }

    public static void w(String tag, String msg) {
        if (ConstantData.isDebug) {
            Log.w(tag, msg);
        } 
    }

    private static void w(String tag, String msg, Throwable tr) {
        if (ConstantData.isDebug) {
            Log.w(tag, msg, tr);
        }
    }

}
