package com.sina.shiye.util.bitmapcache;

import android.content.Context;
import android.widget.ImageView;

/**
 * Lazily creates one shared view; the first caller's application context is kept for every later call.
 */
public class OnlyCacheImageView extends ImageView {
    private static OnlyCacheImageView ourInstance;

    public static OnlyCacheImageView getInstance(Context context) {
        if (ourInstance==null){
            ourInstance=new OnlyCacheImageView(context.getApplicationContext());
        }
        return ourInstance;
    }
    private OnlyCacheImageView(Context context) {
        super(context);
    }
}
