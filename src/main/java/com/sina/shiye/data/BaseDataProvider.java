package com.sina.shiye.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sina.shiye.controller.TaskController;
import com.sina.shiye.db.DatabaseOpenHelper;

import java.io.File;

/**
 * Holds the databases a provider works on: the main "shiye.db" and the offline copy, a database of
 * the same tables kept in the offline directory on external storage.
 */
public abstract class BaseDataProvider<Params, Data, Result> implements IDataProvider<Params, Data, Result>
{
    private static final String OFFLINE_DATABASE_NAME = "offline.db";

    private DatabaseOpenHelper mOpenHelper;

    private SQLiteDatabase mOfflineDataBase;

    public BaseDataProvider(Context ctx)
    {
        mOpenHelper = new DatabaseOpenHelper(ctx);
    }

    protected SQLiteDatabase getDataBase()
    {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Null while external storage is not available.
     */
    protected synchronized SQLiteDatabase getOfflineDataBase()
    {
        if (mOfflineDataBase == null)
        {
            File dir = TaskController.getOffLineDirectory();
            if (dir == null || !dir.exists())
            {
                return null;
            }
            mOfflineDataBase = SQLiteDatabase.openOrCreateDatabase(new File(dir, OFFLINE_DATABASE_NAME), null);
            if (mOfflineDataBase.getVersion() == 0)
            {
                mOpenHelper.onCreate(mOfflineDataBase);
                mOfflineDataBase.setVersion(1);
            }
        }
        return mOfflineDataBase;
    }

    public void destroy()
    {
        if (mOfflineDataBase != null)
        {
            mOfflineDataBase.close();
            mOfflineDataBase = null;
        }
        mOpenHelper.close();
    }
}
