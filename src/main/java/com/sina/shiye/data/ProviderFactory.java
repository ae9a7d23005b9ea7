/*
 * Declares a static factory method that takes an integer token and an Android context.
 */
package com.sina.shiye.data;

import android.content.Context;

public class ProviderFactory
{

    public static IDataProvider<?, ?, ?> get(int token, Context ctx)
    {
        return null;
    }

}
