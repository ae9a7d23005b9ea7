/*
 * Loads bitmaps from files in several cache directories and keeps decoded bitmaps in a two-level
 * memory cache held by a singleton. Callers get the instance through getInstance, which also
 * refreshes the directory used by getBitmapFromFile. They decode files with the getBitmapFrom...
 * methods and store results with addBitmapToCache. The first level is an access-ordered map of at
 * most ten strongly held bitmaps. Entries pushed out of it move into a map of soft references that
 * the garbage collector may clear, and the clearCache overloads recycle bitmaps and drop entries
 * from these maps.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片的读取和缓存
 */
public class ImageViewUtils {
    private static final String LOG_TAG = "ImageViewUtils";

    /**
     * Limit on the strong cache; the eleventh put pushes the least recently used entry into the
     * soft cache.
     */
    private static final int HARD_CACHE_CAPACITY = 10;

    public static ImageViewUtils instance = null;
    /**
     * Directory for getBitmapFromFile, reassigned on every getInstance call, so it follows the
     * context of the most recent caller.
     */
    private File sdCardDirectory = null;

    private ImageViewUtils() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static ImageViewUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageViewUtils();
        }
        instance.sdCardDirectory = TaskController.getCacheFilesDirectory(context);
        return instance;
    }

    /**
     * Looks only in the memory caches and never decodes a file, so a miss or a null URL returns
     * null.
     */
    public Bitmap loadImageResource(GetImageTask task) {
        Bitmap bitmap = null;
        String url = task.getUrl();
        try {
            if (url != null) {
                // The key is the activity ID concatenated with the URL, so a bitmap is found here
                // only if addBitmapToCache stored it under that same combined string.
                bitmap = getBitmapFromCache(task.getmActivityID() + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during lookup is swallowed after requesting collection, and the
            // method returns null.
            System.gc();
            System.gc();
            System.gc();
        }
        return bitmap;
    }

    /**
     * The URL is only checked for being non-blank; the file is located by tempFileName alone,
     * inside sdCardDirectory.
     */
    public Bitmap getBitmapFromFile(String url, String tempFileName) {
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        File cacheFile = new File(sdCardDirectory, tempFileName);
        if (cacheFile.exists()) {
            try {
                fis = new FileInputStream(cacheFile);
                // BitmapFactory.decodeStream returns null when the data cannot be decoded, so a
                // corrupt file also yields null.
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError oofe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } catch (FileNotFoundException fnfe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Same steps as getBitmapFromFile, but the directory comes from the section ID instead of
     * sdCardDirectory.
     */
    public Bitmap getBitmapFromFileForSection(String url, String tempFileName, String sectionId) {
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        File cacheDir = TaskController.getSectionPicDirectory(sectionId);
        File cacheFile = new File(cacheDir, tempFileName);
        if (cacheFile.exists()) {
            try {
                fis = new FileInputStream(cacheFile);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError oofe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } catch (FileNotFoundException fnfe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads from the offline directory; unlike the section and file variants, it requests garbage
     * collection before returning null on OutOfMemoryError.
     */
    public Bitmap getBitmapFromSD(String url, String tempFileName) {
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        File cacheFile = new File(TaskController.getOffLineDirectory(), tempFileName);
        if (cacheFile.exists()) {
            try {
                fis = new FileInputStream(cacheFile);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError oofe) {
                System.gc();
                System.gc();
                System.gc();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } catch (FileNotFoundException fnfe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads from the icon directory with the same null, blank and out-of-memory handling as
     * getBitmapFromSD.
     */
    public Bitmap getBitmapFromIcon(String url, String tempFileName) {
        if (url == null || "".equals(url.trim())) {
            return null;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        File cacheFile = new File(TaskController.getIconDirectory(), tempFileName);
        if (cacheFile.exists()) {
            try {
                fis = new FileInputStream(cacheFile);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError oofe) {
                System.gc();
                System.gc();
                System.gc();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } catch (FileNotFoundException fnfe) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; memory caches are left
     * untouched.
     */
    public boolean deleteBitmapFromIcon(String url, String tempFileName) {
        if (url == null || "".equals(url.trim())) {
            return false;
        }
        if (tempFileName == null || "".equals(tempFileName.trim())) {
            return false;
        }
        boolean isSuccess = false;
        File cacheFile = new File(TaskController.getIconDirectory(), tempFileName);
        if (cacheFile.exists()) {
            isSuccess = cacheFile.delete();
        }
        return isSuccess;
    }

    /**
     * A null bitmap is ignored. An existing key is replaced and becomes most recent, and a put
     * beyond capacity triggers removeEldestEntry.
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                // 加入到强引用缓存中
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }

    // 从两级缓存中查找
    private Bitmap getBitmapFromCache(String url) {
        // Locking the strong map is needed because even get reorders an access-ordered
        // LinkedHashMap.
        synchronized (sHardBitmapCache) {
            // 先从一级强引用缓存中查询
            final Bitmap bitmap = sHardBitmapCache.get(url);

            // A recycled bitmap is treated as a miss but stays in the strong map, and the search
            // falls through to the soft cache.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Removing and re-inserting places the entry at the most recent end, so it is
                // evicted last.
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        // 一级缓存中不存在则查找二级缓存
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        // A soft hit is returned without being moved back into the strong cache.
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                // The two-argument remove deletes the entry only if it still holds this exact
                // reference, so a newer value stored under the same key is kept.
                sSoftBitmapCache.remove(url, bitmapReference);
            }
        }

        return null;
    }

    // 二级软引用缓存
    static private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

    /**
     * The third constructor argument, true, orders entries by access, so the eldest is the least
     * recently used. Evicted bitmaps are wrapped in SoftReferences and kept in the static
     * sSoftBitmapCache.
     */
    private final HashMap<String, Bitmap> sHardBitmapCache =
            new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    // LinkedHashMap calls this after each put. With HARD_CACHE_CAPACITY of 10, the
                    // eleventh distinct key makes size() 11, so the eldest moves to the soft cache
                    // and the size returns to 10.
                    if (size() > HARD_CACHE_CAPACITY) {
                        // 当LinkedHashMap中元素个数超过最大限制(HARD_CACHE_CAPACITY)时，将最早最少使用的元素(eldest)放入到二级缓存中
                        sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                        // Returning true tells LinkedHashMap to remove the eldest from this map
                        // after it has been copied to the soft cache.
                        return true;
                    } else
                        return false;
                }
            };

    /**
     * Recycles every live bitmap in both levels before clearing them, so callers must not draw
     * bitmaps previously returned from the cache.
     */
    public void clearCache() {
        synchronized (sHardBitmapCache) {
            Iterator<Bitmap> tmpIt = sHardBitmapCache.values().iterator();
            while (tmpIt.hasNext()) {
                Bitmap tmpBitmap = tmpIt.next();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
            // Clearing the map does not call removeEldestEntry, so nothing moves to the soft
            // cache.
            sHardBitmapCache.clear();
        }
        synchronized (sSoftBitmapCache) {
            Iterator<SoftReference<Bitmap>> tmpIt = sSoftBitmapCache.values().iterator();
            while (tmpIt.hasNext()) {
                Bitmap tmpBitmap = tmpIt.next().get();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
            sSoftBitmapCache.clear();
        }
    }

    /**
     * Empties the soft cache, recycles and removes only the listed keys from the strong cache,
     * then empties the caller's list.
     */
    public void clearCache(Vector<String> clearUrlList) {
        if (clearUrlList != null) {
            // The soft cache is cleared here without recycling; the loop further down recycles
            // only soft entries added after this point.
            sSoftBitmapCache.clear();
            synchronized (sHardBitmapCache) {
                Iterator<String> tmpIt = clearUrlList.iterator();
                while (tmpIt.hasNext()) {
                    String url = tmpIt.next();
                    Bitmap tmpBitmap = sHardBitmapCache.get(url);
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        tmpBitmap.recycle();
                    }
                    // remove does not trigger removeEldestEntry, so removed bitmaps are not copied
                    // to the soft cache.
                    sHardBitmapCache.remove(url);
                }
            }
            // The caller's list is emptied as a side effect.
            clearUrlList.clear();
            synchronized (sSoftBitmapCache) {
                Iterator<SoftReference<Bitmap>> tmpIt = sSoftBitmapCache.values().iterator();
                while (tmpIt.hasNext()) {
                    Bitmap tmpBitmap = tmpIt.next().get();
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        tmpBitmap.recycle();
                    }
                }
                sSoftBitmapCache.clear();
            }
        }
    }

    /**
     * Same steps as the Vector overload, for an ArrayList of keys.
     */
    public void clearCache(ArrayList<String> clearUrlList) {
        if (clearUrlList != null) {
            sSoftBitmapCache.clear();
            synchronized (sHardBitmapCache) {
                Iterator<String> tmpIt = clearUrlList.iterator();
                while (tmpIt.hasNext()) {
                    String url = tmpIt.next();
                    Bitmap tmpBitmap = sHardBitmapCache.get(url);
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        tmpBitmap.recycle();
                    }
                    sHardBitmapCache.remove(url);
                }
            }
            clearUrlList.clear();
            synchronized (sSoftBitmapCache) {
                Iterator<SoftReference<Bitmap>> tmpIt = sSoftBitmapCache.values().iterator();
                while (tmpIt.hasNext()) {
                    Bitmap tmpBitmap = tmpIt.next().get();
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        tmpBitmap.recycle();
                    }
                }
                sSoftBitmapCache.clear();
            }
        }
    }

    /**
     * Recycles and removes the key from the strong cache only; any soft-cache entry under the same
     * key remains.
     */
    public void clearCache(String url) {
        if (url != null) {
            synchronized (sHardBitmapCache) {
                Bitmap tmpBitmap = sHardBitmapCache.get(url);
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
                sHardBitmapCache.remove(url);
            }
        }
    }

}
