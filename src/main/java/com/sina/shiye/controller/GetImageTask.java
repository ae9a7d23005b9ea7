/*
 * Loads one image for a listener, from local copies when possible and otherwise over HTTP, then
 * decodes, resizes, caches and saves it. run(HttpClient) drives the flow. Unless the type is
 * TYPE_UPDATE, getBitmapFromLocalForSection, or getBitmapFromLocal when no section id is set, may
 * finish the task from disk. Otherwise getBytes reads the body, the bitmap is decoded and resized
 * by task type or by scaleImage, and saveImageFileIntoSection writes it. Bitmaps handed to the
 * listener's OnTaskFinished are first added to ImageViewUtils' cache under mActivityID followed by
 * the URL. Type, size and rounding options must be set before the task runs, because run reads
 * them along the way.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;

import com.sina.shiye.data.SettingVariables;
import com.sina.shiye.util.ApnUtil;
import com.sina.shiye.net.NetUtil;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 获取互联网中的图片。
 *
 */
public final class GetImageTask extends ATask {
    /**
     * Only PIC_ICON is tested: it makes getBitmapFromLocal and saveImageFile use the icon store.
     * Every other value, PIC_DEFAULT and PIC_CONTENT included, takes the plain cache-file path.
     */
    public static final String PIC_DEFAULT = "default";
    public static final String PIC_ICON = "icon";
    public static final String PIC_CONTENT = "content";
    private static final int ADAPRER_SDK = 15;
    /**
     * run compares getType() against these codes. Both constructors set type 110, which matches
     * none of them, so the default download path applies until the caller calls setType.
     */
    public static final int TYPE_SHOW = 1001;
    public static final int TYPE_SAVE = 1002;
    public static final int TYPE_SMALL_PIC = 1003;
    public static final int TYPE_UPDATE = 1004;
    public static final int TYPE_COMPOSE_LIST = 1005;
    public static final int TYPE_SECTION_FRAGMENT = 1006;
    public static final int TYPE_COMPOSE_TITLE = 1007;
    /** 日志tag */
    private static final String TAG_LOG = "*GetImageTask";
    private Context mContext = null;
    /**
     * Checked only against PIC_ICON. The second constructor overwrites it.
     */
    private String mPicType = PIC_DEFAULT;
    /**
     * Reloaded from Util.getNoPic on each run. It only stops TYPE_COMPOSE_LIST downloads.
     */
    private boolean isNoPic = false;
    /**
     * Target box for scaleImage. It is used only for TYPE_SMALL_PIC, because run shadows width and
     * height with locals for the other resize types.
     */
    private int width = 80;
    private int height = 80;
    /**
     * When set, listeners get a copy with rounded corners made with the radius in round, and the
     * downloaded bitmap is recycled.
     */
    private boolean isRound = false;
    private float round = 0;
    /**
     * Prefix of every cache key. For example, id "A1" and url "u" give the key "A1u".
     */
    private String mActivityID = "";

    /**
     * 构造函数。
     *
     * @param id
     *            Activity标识。
     * @param url
     *            网络URL地址。
     * @param context
     *            上下文环境。
     */
    public GetImageTask(String id, String url, Context context) {
        super();
        this.setUrl(url);
        // The initial type and priority go through ATask's setters. Callers override the type to
        // pick a TYPE_* path.
        this.setType(110);
        this.mContext = context;
        this.mActivityID = id;
        this.setPriority(10);
    }

    /**
     * 构造函数。
     *
     * @param id
     *            Activity标识。
     * @param url
     *            网络URL地址。
     * @param context
     *            上下文环境。
     * @param picType
     *            图片类型。
     */
    public GetImageTask(String id, String url, Context context, String picType) {
        super();
        this.setUrl(url);
        this.setType(110);
        this.mContext = context;
        this.mActivityID = id;
        this.mPicType = picType;
        this.setPriority(10);
    }

    /**
     * 获取mActivityID。
     *
     * @return mActivityID
     */

    public String getmActivityID() {
        return mActivityID;
    }

    /**
     * 设置mActivityID。
     *
     * @param mActivityID
     */
    public void setmActivityID(String mActivityID) {
        this.mActivityID = mActivityID;
    }

    /**
     * 获取width。
     *
     * @return width
     */

    public int getWidth() {
        return width;
    }

    /**
     * 设置width。
     *
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取height。
     *
     * @return height
     */

    public int getHeight() {
        return height;
    }

    /**
     * 设置height。
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Does nothing. The work happens in run(HttpClient).
     */
    @Override
    public void run() {

    }

    @Override
    public void run(HttpClient HttpClient) {
        try {
            HttpClient httpClient = HttpClient;
            // A null client is replaced by one from NetUtil, so callers may pass null.
            if (null == httpClient) {
                httpClient = NetUtil.initHttpClient(mContext);
            }

            String url = getUrl();

            Bitmap bitMap = null;
            // A null URL ends the task with no listener callback.
            if (url == null) {
                return;
            }
            // 当TYPE_UPDATE的时候表示是更新任务，不判断本地
            if (!(getType() == TYPE_UPDATE)) {
                // 优先读取本地图片
                if (getBitmapFromLocalForSection(url)) {
                    // On a local hit the listener has already been notified inside
                    // getBitmapFromLocalForSection, so the network is skipped.
                    return;
                }
            }

            // 配置图片显示方式，不显示
            if (SettingVariables.mode_disable_image) {
                // Reached only after the local lookup failed, so with images disabled the listener
                // gets no callback at all.
                return;
            }

            isNoPic = Util.getNoPic(mContext);
            if (isNoPic && getType() == TYPE_COMPOSE_LIST) {
                return;
            }

            InputStream inputStream = null;
            HttpEntity entity = null;
            final HttpGet httpRequest = new HttpGet(url);


            Integer.valueOf(Build.VERSION.SDK).intValue();
            // The header is added only when ApnUtil returns a non-null value for the current
            // network.
            String mProxyAuthorization = ApnUtil.userProxy(mContext, httpClient);
            if (mProxyAuthorization != null) {
                httpRequest.setHeader("Proxy-Authorization", mProxyAuthorization);
            }
            try {
                HttpResponse httpResponse = null;

                try {
                    // If the first attempt throws IOException, a fresh client is built and the
                    // request is retried once. A second failure goes to the IOException handler
                    // below, which reports 400.
                    httpResponse = httpClient.execute(httpRequest);
                } catch (IOException e) {
                    httpClient = NetUtil.initHttpClient(mContext);
                    httpResponse = httpClient.execute(httpRequest);
                }

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                entity = httpResponse.getEntity();
                Logger.TEST.UI.debug("GetImageTask excute:::");
                byte[] bytes = null;
                // A non-200 status leaves bitMap null, so decoding and saving are skipped and the
                // listener block below runs with the real status code and a null bitmap.
                if (statusCode == 200) {

                    inputStream = entity.getContent();

                    try {

                        // The whole body is buffered in memory before decoding. BitmapFactory
                        // returns null for data it cannot decode, and that case is handled after
                        // this try.
                        bytes = getBytes(inputStream);
                        bitMap = BitmapFactory.decodeByteArray(bytes, 0,
                                bytes.length);
                    } catch (IOException e) {
                        Logger.DATA
                                .error("GetImageTask IOException:" + e.getMessage());
                        // Rethrown to the outer IOException handler, which aborts the request and
                        // reports 400.
                        throw e;
                    } catch (Exception e) {
                        Logger.DATA.error("GetImageTask Exception:" + e.getMessage());
                        // Any other failure ends the task without a callback. The finally block
                        // still closes the stream and consumes the entity.
                        return;
                    } catch (OutOfMemoryError e) {// 内存溢出时回收内存
                        // The OutOfMemoryError is rethrown after the collection requests, so the
                        // outer handler reports 400 or falls back to the cache for updates.
                        System.gc();
                        System.gc();
                        System.gc();
                        throw e;
                    }
                    // 图片解码失败
                    if (bitMap == null) {
                        Logger.DATA.error("GetImageTask null："
                                + url);
                        // 当TYPE_UPDATE的时候表示是更新任务，不判断本地
                        // 若加载网络图片失败，则加载缓冲的图片
                        if (getType() == TYPE_UPDATE) {
                            // An update that cannot decode tries the stored copy instead. Either
                            // way it returns without reporting the failed download.
                            getBitmapFromLocalForSection(url);
                        }
                        return;
                    }

                    // 小图任务按设定的宽高缩放
                    if (getType() == TYPE_SMALL_PIC) {
                        bitMap = scaleImage(bitMap);
                    }


                    if (getType() == TYPE_SECTION_FRAGMENT) {

                        // Util.getResizedBitmap takes height before width, so the order of the
                        // arguments matters for non-square targets such as the compose sizes
                        // below.
                        int width = Util.dip2px(mContext, 102);
                        int height = Util.dip2px(mContext, 102);
                        bitMap = Util.getResizedBitmap(bitMap, height,
                                width);
                        // 高度
                        bitMap.getHeight();
                        // 宽度
                        bitMap.getWidth();
                    } else if (getType() == TYPE_COMPOSE_LIST) {

                        // Compose list images target 82 dp wide by 64 dp high.
                        int width = Util.dip2px(mContext, 82);
                        int height = Util.dip2px(mContext, 64);
                        bitMap = Util.getResizedBitmap(bitMap, height,
                                width);
                        bitMap.getHeight();
                        bitMap.getWidth();
                    } else if (getType() == TYPE_COMPOSE_TITLE) {

                        // Compose title images span the window width and are 145 dp high.
                        int width = Util.getWindowWidth(mContext);
                        int height = Util.dip2px(mContext, 145);
                        bitMap = Util.getResizedBitmap(bitMap, height,
                                width);
                        bitMap.getHeight();
                        bitMap.getWidth();
                    }


                    // Free space comes from external storage when it is mounted, otherwise from
                    // system storage. A value above 3 * 1024 (3072, in the unit Util reports)
                    // saves the file directly. Otherwise the cache directory is emptied first.
                    if (bitMap != null) {
                        long availableSpace;
                        String sdStatus = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
                            availableSpace = Util.getSDCardAvailableSpace();
                        } else {
                            // 获取系统当前可用空间
                            availableSpace = Util.getSystemAvailableSpace();
                        }

                        // 如果可用空间足够，保存文件
                        if (availableSpace > 3 * 1024) {
                            saveImageFileIntoSection(bitMap);
                        } else {
                            // 否则清除缓存区的文件（apk和html除外）
                            File cacheFilesDirectory = TaskController
                                    .getCacheFilesDirectory(mContext);
                            // Names containing ".apk" or ".html" anywhere are kept, so "a.apk.tmp"
                            // also survives. Every other file is deleted.
                            FilenameFilter filter = new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (!filename.contains(".apk")
                                            && !filename.contains(".html")) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            };
                            File[] files = cacheFilesDirectory.listFiles(filter);
                            // An unreadable or missing directory gives null here. The task then
                            // ends without saving and without notifying the listener.
                            if (files == null) {
                                return;
                            }
                            int length = files.length;
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    // Each delete's result is ignored. Files that fail to delete
                                    // stay in place, and the save below still runs.
                                    files[i].delete();
                                }
                            }
                            // 保存文件
                            saveImageFileIntoSection(bitMap);
                        }

                    }
                }
                Logger.TEST.UI.debug("After saveImgeFile:::");
                // 回调任务事件
                ITaskListener mListener = getListener();
                Logger.TEST.UI.debug("Listener  :::" + mListener);
                if (mListener != null) {
                    // 需要圆角时传递圆角图片
                    if (isRound && bitMap != null) {
                        // If the rounded copy comes back null, nothing is cached, the listener is
                        // not called and the original bitmap is not recycled.
                        Bitmap bitmap = Util.getRoundedCornerBitmap(bitMap, getRound());
                        if (bitmap != null) {
                            ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + getUrl(),
                                    bitmap);
                            mListener.OnTaskFinished(statusCode, this,
                                    bitmap);
                            // Recycled only after the rounded copy has been cached and delivered,
                            // since the listener receives the copy, not this bitmap.
                            bitMap.recycle();
                        }
                    } else {
                        // Also reached for non-200 responses, in which case the cache entry and
                        // the callback carry a null bitmap and the real status code.
                        ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + getUrl(),
                                bitMap);
                        mListener.OnTaskFinished(statusCode, this,
                                bitMap);
                    }

                } else {
                    // With no listener the bitmap has no other owner here, so it is recycled.
                    if (bitMap != null) {
                        bitMap.recycle();
                    }
                }

            } catch (final ClientProtocolException e) {
                e.printStackTrace();
                // Aborting releases the connection held by the request before any fallback runs.
                httpRequest.abort();
                // 当TYPE_UPDATE的时候表示是更新任务，不判断本地
                // 若加载网络图片失败，则加载缓冲的图片
                if (getType() == TYPE_UPDATE) {
                    // For updates a stored copy, if present, satisfies the listener with status
                    // 200 and the failure is not reported.
                    if (getBitmapFromLocalForSection(url)) {
                        return;
                    }
                }
                ITaskListener mListener = getListener();
                if (mListener != null) {
                    // All three failure handlers report 400 whatever the underlying cause was.
                    mListener.OnTaskFinished(400, this, null);
                }
            } catch (final IOException e) {
                // This also catches IOExceptions rethrown from decoding and those thrown by
                // saveImageFileIntoSection, such as a failed createNewFile.
                e.printStackTrace();
                httpRequest.abort();
                // 当TYPE_UPDATE的时候表示是更新任务，不判断本地
                // 若加载网络图片失败，则加载缓冲的图片
                if (getType() == TYPE_UPDATE) {
                    if (getBitmapFromLocalForSection(url)) {
                        return;
                    }
                }
                ITaskListener mListener = getListener();
                if (mListener != null) {
                    mListener.OnTaskFinished(400, this, null);
                }
            } catch (OutOfMemoryError e) {
                // Covers OutOfMemoryError rethrown from decoding and any raised while resizing,
                // rounding or saving.
                Logger.IMAGE.error("GetImageTask...OutOfMemoryError", e);
                httpRequest.abort();
                // 当TYPE_UPDATE的时候表示是更新任务，不判断本地
                // 若加载网络图片失败，则加载缓冲的图片
                if (getType() == TYPE_UPDATE) {
                    if (getBitmapFromLocalForSection(url)) {
                        return;
                    }
                }
                ITaskListener mListener = getListener();
                if (mListener != null) {
                    mListener.OnTaskFinished(400, this, null);
                }
            } finally {
                // Runs on every exit from the request try, including the early returns, so the
                // stream is closed even when decoding fails.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (entity != null) {
                    try {
                        // Consuming the rest of the entity lets the HTTP connection be released.
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            // Catches runtime failures anywhere in the task, for example a null entity. These end
            // the task with only a stack trace and no listener callback.
            e.printStackTrace();
        }
    }

    /**
     * 从本地中获得图片
     *
     * @param url
     * @return
     */
    private boolean getBitmapFromLocalForSection(String url) {
        // Returns true whenever a stored bitmap was found, even if no listener took it. It returns
        // false only when both the section copy and the SD copy are missing.
        Bitmap bitmap = null;
        // Without a section id the lookup falls back to the per-type cache in getBitmapFromLocal.
        if (getSectionId() == null || getSectionId().equals("")) {
            return getBitmapFromLocal(url);
        }
        ITaskListener mListener = null;
        bitmap = ImageViewUtils.getInstance(null).getBitmapFromFileForSection(url,
                TextUtils.getTempFileName(url), getSectionId());
        if (bitmap != null) {
            mListener = getListener();
            if (mListener != null) {
                ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + url,
                        bitmap);
                mListener.OnTaskFinished(200, this, bitmap);
            } else {
                // With no listener the loaded bitmap is recycled, but the lookup still counts as a
                // hit, so run stops.
                bitmap.recycle();
            }

        } else {
            // If the section copy is missing, the copy on the SD card is tried, keyed by the same
            // temp file name.
            bitmap = ImageViewUtils.getInstance(null).getBitmapFromSD(url,
                    TextUtils.getTempFileName(url));
            if (bitmap != null) {
                mListener = getListener();
                if (mListener != null) {
                    ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + url,
                            bitmap);
                    mListener.OnTaskFinished(200, this, bitmap);
                } else {
                    bitmap.recycle();
                }

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 从本地中获得图片
     *
     * @param url
     * @return
     */
    private boolean getBitmapFromLocal(String url) {
        // Same contract as getBitmapFromLocalForSection: notify and return true on a hit, return
        // false only when every store misses.
        Bitmap bitmap = null;

        // Icon tasks look in the icon store first and then in the general file cache. Other types
        // check only the file cache before the SD fallback.
        if (PIC_ICON.equals(mPicType)) {
            bitmap = ImageViewUtils.getInstance(null).getBitmapFromIcon(url,
                    TextUtils.getTempFileName(url));
            if (bitmap == null) {
                bitmap = ImageViewUtils.getInstance(null).getBitmapFromFile(url,
                        TextUtils.getTempFileName(url));
            }
        } else {
            bitmap = ImageViewUtils.getInstance(null).getBitmapFromFile(url,
                    TextUtils.getTempFileName(url));
        }

        ITaskListener mListener = null;
        if (bitmap != null) {
            mListener = getListener();
            if (mListener != null) {
                ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + url,
                        bitmap);
                mListener.OnTaskFinished(200, this, bitmap);
            } else {
                bitmap.recycle();
            }

        } else {
            bitmap = ImageViewUtils.getInstance(null).getBitmapFromSD(url,
                    TextUtils.getTempFileName(url));
            if (bitmap != null) {
                mListener = getListener();
                if (mListener != null) {
                    ImageViewUtils.getInstance(null).addBitmapToCache(mActivityID + url,
                            bitmap);
                    mListener.OnTaskFinished(200, this, bitmap);
                } else {
                    bitmap.recycle();
                }

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 按设定的宽高对图片进行等比例缩放
     *
     * @param bitMap
     *            原图。
     * @return 处理后的bitmap。
     */
    private Bitmap scaleImage(Bitmap bitMap) {

        // Scales uniformly so the image fits inside width by height. For example, 200x100 into
        // 80x80 gives scaleWidth 0.4 and scaleHeight 0.8, and the smaller factor 0.4 gives 80x40.
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        int newWidth = this.width;
        int newHeight = this.height;
        // 计算缩放比例。
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        // 取得想要缩放的matrix参数。
        Matrix matrix = new Matrix();
        // The source bitmap is recycled after copying, so callers must use only the returned
        // bitmap.
        matrix.postScale(scale, scale);
        // 得到新的图片。
        Bitmap resizeBmp = Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);
        // 释放原图资源
        bitMap.recycle();
        return resizeBmp;
    }


    /**
     * 保存缓存图片到ContentFile中。
     *
     * @param bitMap
     * @throws IOException
     */
    private void saveImageFileIntoSection(Bitmap bitMap) throws IOException {

        // Writes the bitmap under TextUtils.getTempFileName of the URL: into the cache directory
        // when the section id is null or empty, otherwise into that section's picture directory.
        File saveFile = null;
        if (getSectionId() == null || getSectionId().equals("")) {
            saveFile = new File(
                    TaskController
                            .getCacheFilesDirectory(mContext),
                    TextUtils.getTempFileName(getUrl()));
        } else {
            String mTempId = getSectionId();
            saveFile = new File(TaskController.getSectionPicDirectory(mTempId),
                    TextUtils.getTempFileName(getUrl()));
        }


        if (saveFile != null) {
            FileOutputStream fos = null;
            try {

                if (!saveFile.exists()) {
                    // The file is created when absent. A failure here throws IOException to run,
                    // which reports 400.
                    saveFile.createNewFile();
                }
                fos = new FileOutputStream(saveFile);

                // The format is chosen by substring, not extension, so any URL whose lowercase
                // form contains "png" is saved as PNG, and everything else as JPEG.
                if (getUrl().toLowerCase().contains("png")) {
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }

                // Readable by all users, not only the owner.
                saveFile.setReadable(true, false);

            } catch (final FileNotFoundException e) {
                // 文件无法打开时不保存
            } finally {
                // An IOException from close propagates to the caller.
                if (fos != null) {
                    fos.close();
                }
            }
        }
        Logger.TEST.UI.debug("SaveImageFile:::");
    }

    /**
     * 保存缓存图片到ContentFile中。
     *
     * @param bitMap
     * @throws IOException
     */
    private void saveImageFile(Bitmap bitMap) throws IOException {

        // Icon tasks write to the icon directory when external storage is mounted, and always to
        // the cache directory. Other types write only to the cache directory.
        File saveFile = null;
        File saveFile2 = null;
        if (PIC_ICON.equals(mPicType)) {

            String sdStatus = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
                saveFile = new File(TaskController.getIconDirectory(),
                        TextUtils.getTempFileName(getUrl()));
            }
            saveFile2 = new File(
                    TaskController
                            .getCacheFilesDirectory(mContext),
                    TextUtils.getTempFileName(getUrl()));

        } else {
            saveFile = new File(
                    TaskController
                            .getCacheFilesDirectory(mContext),
                    TextUtils.getTempFileName(getUrl()));
        }

        if (saveFile != null) {
            FileOutputStream fos = null;
            try {

                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                fos = new FileOutputStream(saveFile);

                if (getUrl().toLowerCase().contains("png")) {
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }

            } catch (final FileNotFoundException e) {
                // 文件无法打开时不保存
            } finally {
                // Close errors for the first file are only printed, while those for the second
                // file at the bottom propagate.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (saveFile2 != null) {
            FileOutputStream fos = null;
            try {

                if (!saveFile2.exists()) {
                    saveFile2.createNewFile();
                }
                fos = new FileOutputStream(saveFile2);

                if (getUrl().toLowerCase().contains("png")) {
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }

                saveFile2.setReadable(true, false);

            } catch (final FileNotFoundException e) {
                // 文件无法打开时不保存
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }

    }

    /**
     * 从输入流中获取二进制数。
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in chunks of up to 1024 bytes. For example, a 2500-byte body may arrive as reads
        // of 1024, 1024 and 452 bytes, and the loop stops when read returns -1.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
            byteArrayOutputStream.flush();
        }
        byte[] byteData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return byteData;

    }

    /**
     * Reports whether listeners will get a rounded copy.
     */
    public boolean isRound() {
        return isRound;
    }

    /**
     * Overloaded with setRound(float). This version toggles rounding, and the other sets the
     * radius.
     */
    public void setRound(boolean isRound) {
        this.isRound = isRound;
    }

    public float getRound() {
        return round;
    }

    /**
     * Radius passed to Util.getRoundedCornerBitmap. It has no effect unless setRound(true) was
     * also called.
     */
    public void setRound(float round) {
        this.round = round;
    }

}
